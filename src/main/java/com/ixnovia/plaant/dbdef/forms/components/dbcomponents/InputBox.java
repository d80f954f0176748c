package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * Definition of input box component. You can choose between textbox and
 * textarea; see values in <code>InputBoxType</code> class (there are
 * constants for both choices).
 */
public interface InputBox
	extends DbFieldComponent
{
	/**
	 * Get type of this input box.
	 *
	 * @return type of this input box.
	 */
	InputBoxType getInputBoxType();

	/**
	 * Get attribute tells about number of rows in case of textarea. Attribute
	 * for type <code>TEXT</code> has no sense and the value needs to be zero
	 * in this case.
	 *
	 * @return number of rows of textarea.
	 */
	int getRows();

	/**
	 * Test if this component is tied to a reference button.
	 */
	public boolean isReferenced();
}
