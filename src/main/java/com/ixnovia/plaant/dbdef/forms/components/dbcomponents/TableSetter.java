/*
 * Setter for table components: it sets the referenced desk id and the rows value.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

public interface TableSetter extends DbFieldComponentSetter {
	public void setReferencedDeskId(String id);
	public void setRows(int rows);
}
