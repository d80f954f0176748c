/*
 * Serializes a SelectDate as a "selectDate" element that carries only the shared component
 * properties, because the component adds no attributes of its own.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SelectDateSerializerImpl extends AbstractDbFieldComponentSerializer {

	public SelectDateSerializerImpl(AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
	}

	public Element serializeToDOM4J() {
		Element elm = DocumentHelper.createElement("selectDate");
        super.serializeProperties(elm);
		return elm; 
	}

}
