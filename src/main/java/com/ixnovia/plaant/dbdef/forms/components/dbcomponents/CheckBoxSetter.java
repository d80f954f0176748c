package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * Interface with methods from <code>CheckBox</code> definition used by loader
 * for initialization of object implemented from <code>CheckBox</code>.
 */
public interface CheckBoxSetter
	extends DbFieldComponentSetter
{
	// Methods

	/**
	 * This <code>CheckBox</code> is tied to a reference button.
	 *
	 * @param referenced new referenced status
	 */
	public void setReferenced(boolean referenced);
}
