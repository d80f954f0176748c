package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * <p>
 * Definition of check box component. Binded DB field has to have int data type.
 * </p>
 */
public interface CheckBox
	extends DbFieldComponent
{
	/**
	 * Test if this component is tied to a reference button.
	 */
	public boolean isReferenced();
}
