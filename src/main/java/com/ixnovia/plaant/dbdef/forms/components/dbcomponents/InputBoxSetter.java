package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * Interface with methods from <code>InputBox</code> definition used by loader
 * for initialization of object implemented from <code>InputBox</code>.
 */
public interface InputBoxSetter
		extends DbFieldComponentSetter
{
	// Methods

	/**
	 * Set type of this input box component.
	 *
	 * @param addType new type of this input box component.
	 */
	public void setInputBoxType(InputBoxType addType);

	/**
	 * Set attribute tells about number of rows in case of textarea. Attribute
	 * for type <code>TEXT</code> has no sense and the value needs to be zero
	 * in this case.
	 */
	public void setRows(int rows);

	/**
	 * Flag that this component is referenced.
	 *
	 * @param addReferenced true if this component is bound to a reference
	 *                      button.
	 */
	public void setReferenced(boolean addReferenced);
}
