/*
 * Writes an empty component as a DOM4J element named empty, which carries only the inherited
 * properties and the layout attributes such as indent, tabindex, width and height.
 */
package com.ixnovia.plaant.dbdef.forms.components.impl;

import com.ixnovia.plaant.dbdef.forms.components.EmptyComponent;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class EmptySerializerImpl extends AbstractFormComponentSerializer {

	private EmptyComponent emptyComponent;

	public EmptySerializerImpl(AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
		this.emptyComponent = (EmptyComponent) abstractVisualItem;
	}

	public Element serializeToDOM4J() {

		Element labelEl = DocumentHelper.createElement("empty");

		super.serializeProperties(labelEl);
		return labelEl;
	}
}
