/*
 * Setter side of the table list interface: it sets the referenced desk id, the list field and the
 * list name.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

public interface TableListSetter extends DbFieldComponentSetter {
	public void setReferencedDeskId(String id);
	public void setListField(String id);
	public void setListName(String name);


}
