package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * Interface with methods from <code>CompositeForm</code> definition used by
 * loader for initialization of object implemented from
 * <code>CompositeForm</code>.
 */
public interface CompositeFormSetter
		extends DbFieldComponentSetter
{
	/**
	 * Set id of desk with referenced data.
	 *
	 * @param addId id of desk with referenced data.
	 */
	void setReferencedDeskId(String addId);

	/**
	 * Set name of form used for representation of data.
	 *
	 * @param addName name of form used for representation of data.
	 */
	void setFormName(String addName);
}
