package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * A definition of repeated form.
 */
public interface RepeatedForm
		extends DbFieldComponent
{
	/**
	 * Get id of desk with referenced data.
	 *
	 * @return id of desk with referenced data.
	 */
	String getReferencedDeskId();

	/**
	 * Get name of form used for representation of data.
	 *
	 * @return name of form used for representation of data.
	 */
	String getFormName();
}
