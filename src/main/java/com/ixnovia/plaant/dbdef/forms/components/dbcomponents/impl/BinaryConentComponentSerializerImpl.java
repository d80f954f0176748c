/*
 * Serializes a binary content component as a bin element that carries only the common
 * database-field attributes and the optional label child.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class BinaryConentComponentSerializerImpl extends AbstractDbFieldComponentSerializer {

	

	public BinaryConentComponentSerializerImpl(AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
	}

	public Element serializeToDOM4J() {
		Element elm = DocumentHelper.createElement("bin");

		super.serializeProperties(elm);
		
		return elm;
	}

	
}
