package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * Definition of binded table. This table contains other components bounded to
 * single DB fields inside.
 */
public interface Table
		extends DbFieldComponent
{
	/**
	 * Get id of desk with referenced data.
	 *
	 * @return id of desk with referenced data.
	 */
	String getReferencedDeskId();

	/**
	 * Get number of rows to display.
	 *
	 * @return number of rows to display.
	 */
	int getRows();
}
