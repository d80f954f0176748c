package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * Interface with methods from <code>ReferenceButton</code> definition used by
 * loader for initialization of object implemented from
 * <code>ReferenceButton</code>.
 */
public interface ReferencedButtonSetter
		extends DbFieldComponentSetter
{
	/**
	 * Set id of desk with referenced data.
	 *
	 * @param addId id of desk with referenced data.
	 */
	void setReferencedDeskId(String addId);
}
