/*
 * Serializes a column as a col element whose attributes and children come from the shared
 * container serializer.
 */
package com.ixnovia.plaant.dbdef.forms.containers.impl;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ColumnSerializerImpl extends AbstractContainerSerializer {

	public ColumnSerializerImpl(AbstractContainer abstractVisualItem) {
		super(abstractVisualItem);
	}
		

	public Element serializeToDOM4J() {
		Element elm = DocumentHelper.createElement("col");
		super.serializeProperties(elm);
		return elm;
	}



}
