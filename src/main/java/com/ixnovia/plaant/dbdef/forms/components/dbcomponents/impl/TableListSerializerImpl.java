/*
 * Writes a TableList as a dom4j "tablist" element: the shared properties first, then "refclass"
 * and "listfield" when they are not null. The list name is not written, because
 * TableListImpl.postInitialize derives it again after reading.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.TableList;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Serializer of Table List 
 *
 */
public class TableListSerializerImpl extends AbstractDbFieldComponentSerializer {
	
	protected TableList tableList;

	public TableListSerializerImpl(AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
		tableList =  (TableList)abstractVisualItem;
	}
	
	public Element serializeToDOM4J() {		
		Element elm = DocumentHelper.createElement("tablist");
		
		super.serializeProperties(elm);   // serializza le proprieta' comuni del componente
		
		String refClass = tableList.getReferencedDeskId();
		if (refClass != null) elm.addAttribute("refclass", refClass);
		
		String listfield = tableList.getListField();
		// TableListImpl.initialize requires this attribute, so only a TableList with a list field
		// serializes to an element that can be read back.
		if (listfield != null)
			elm.addAttribute("listfield", listfield);
	
	    return elm;
	  }

}
