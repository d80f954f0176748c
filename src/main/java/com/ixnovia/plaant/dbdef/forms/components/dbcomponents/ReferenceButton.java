package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * Definition of reference button component.
 */
public interface ReferenceButton
		extends DbFieldComponent
{
	/**
	 * Get id of desk with referenced data.
	 *
	 * @return id of desk with referenced data.
	 */
	String getReferencedDeskId();
}
