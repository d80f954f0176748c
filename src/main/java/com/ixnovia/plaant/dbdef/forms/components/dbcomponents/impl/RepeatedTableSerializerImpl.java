/*
 * Turns a RepeatedTable into a dom4j "rtb" element. The shared properties come from
 * serializeProperties, then the "refclass" and "form" attributes are added, each only when it is
 * not null. These are the same attribute names that RepeatedTableImpl.initialize reads back.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedTable;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Serializer for Repeated Table
 *
 */
public class RepeatedTableSerializerImpl extends AbstractDbFieldComponentSerializer {

	private RepeatedTable repeatedTable;

	public RepeatedTableSerializerImpl(AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
		// The cast requires the item to be a RepeatedTable, otherwise ClassCastException is thrown
		// here.
		repeatedTable = (RepeatedTable) abstractVisualItem;
	}
	
	public org.dom4j.Element serializeToDOM4J() {
		Element elm = DocumentHelper.createElement("rtb");
		super.serializeProperties(elm);
		String refClass = repeatedTable.getReferencedDeskId();
		if (refClass != null) elm.addAttribute("refclass", refClass);
        String formName = repeatedTable.getFormName();
        if (formName != null) elm.addAttribute("form", formName);
		return elm;
	}
	

}
