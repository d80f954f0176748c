/*
 * Serializes a row as a row element whose content is produced entirely by the inherited
 * serializeProperties.
 */
package com.ixnovia.plaant.dbdef.forms.containers.impl;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RowSerializerImpl extends AbstractContainerSerializer {

	public RowSerializerImpl(AbstractContainer abstractVisualItem) {
		super(abstractVisualItem);
	}

	public Element serializeToDOM4J() {
		Element elm = DocumentHelper.createElement("row"); //$NON-NLS-1$

		// The base class fills in all attributes and children.
		super.serializeProperties(elm);

		return elm;
	}
}
