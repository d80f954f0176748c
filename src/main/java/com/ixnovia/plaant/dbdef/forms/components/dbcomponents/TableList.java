package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * This is a list (a field) associated with a table.
 */
public interface TableList extends DbFieldComponent {
	/**
	 * The id of desk referenced (must be an "active" desk and not a table desk).
	 */
	public String getReferencedDeskId();
	/**
	 * this is the name of the field (which may be inside a table) for display inside the table.
	 */
	public String getListField();
	/**
	 * Returns the list name. It is written through TableListSetter.setListName, which takes any
	 * string.
	 */
	public String getListName();
}
