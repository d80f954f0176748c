/*
 * Writes a container back out as dom4j XML, mirroring what AbstractContainer.initialize reads.
 * Alignments become the fill and vfill attributes, the border becomes a child element, and each
 * item adds one child element from its own serializer. Subclasses create the element with their
 * tag and call serializeProperties to fill it, and serialize(Writer) pretty-prints that element.
 */
package com.ixnovia.plaant.dbdef.forms.containers.impl;

import com.ixnovia.plaant.dbdef.forms.FormsModelFactory;
import com.ixnovia.plaant.dbdef.forms.HorizontalAlignment;
import com.ixnovia.plaant.dbdef.forms.UIContainer;
import com.ixnovia.plaant.dbdef.forms.UIContainerBorder;
import com.ixnovia.plaant.dbdef.forms.VerticalAlignment;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.VisualItemSerializer;

import java.io.IOException;
import java.io.Writer;

import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public abstract class AbstractContainerSerializer implements VisualItemSerializer {

	/**
	 * The container to write; the order of getItems decides the order of the child elements.
	 */
	protected UIContainer abstractContainer;

	public AbstractContainerSerializer(UIContainer abstractVisualItem) {
		this.abstractContainer = abstractVisualItem;
	}

	public void serializeProperties(Element dom4jElement) {


		HorizontalAlignment horizontalAlignment = abstractContainer
				.getHorizontalAlignment();
		if (horizontalAlignment != null) {
			dom4jElement.addAttribute("fill", horizontalAlignment.toString());
		}
		VerticalAlignment verticalAlignment = abstractContainer
				.getVerticalAlignment();
		if (verticalAlignment != null) {
			dom4jElement.addAttribute("vfill", verticalAlignment.toString());
		}
		
		UIContainerBorder border = abstractContainer.getBorder();
		
		// The border goes in before the items; initialize accepts a border element at any
		// position.
		if (border != null) {
			dom4jElement.add(FormsModelFactory.getInstance().createFormBorderSerializer(border).serializeToDOM4J());
		}
		
		FormsModelFactory factory = FormsModelFactory.getInstance();

		VisualItem items[] = abstractContainer.getItems();
		for (int i = 0; i < items.length; i++) {
			VisualItem item = items[i];
			VisualItemSerializer serializer = factory
					.createItemSerializer(item);
			dom4jElement.add(serializer.serializeToDOM4J());

		}

	}

	/**
	 * Only the dom4j path is supported; asking for a W3C element always throws.
	 */
	public org.w3c.dom.Element serialize() {
		throw new UnsupportedOperationException("unsupported !");
	}
	

	public void serialize(Writer writer) throws IOException {
		XMLWriter xmlWriter = new XMLWriter(writer, OutputFormat.createPrettyPrint());
		xmlWriter.write(this.serializeToDOM4J());
	}

}
