/*
 * Builds a tabview DOM4J element for a table item, writing the inherited properties first and then
 * the table's referenced desk id and row count.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.Table;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TableSerializerImpl extends AbstractDbFieldComponentSerializer {

	protected Table table;

	public TableSerializerImpl(AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
		this.table = (Table) abstractVisualItem;
	}

	public Element serializeToDOM4J() {

		Element elm = DocumentHelper.createElement("tabview");

		super.serializeProperties(elm);

		String refClass = this.table.getReferencedDeskId();

		// A null id leaves the refclass attribute out.
		if (refClass != null) {
			elm.addAttribute("refclass", refClass);
		}

		int rows = this.table.getRows();
		// A row count of zero or less is left out, while 5 is written as rows="5".
		if (rows > 0) {
			elm.addAttribute("rows", new Integer(rows).toString());
		}

		return elm;
	}

}
