/*
 * Writes a reference button as a dom4j "refbutton" element. The base class adds the shared field
 * properties, and the referenced desk id goes in the refclass attribute that
 * ReferenceButtonImpl.initialize reads.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.ReferenceButton;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * This class is serializer for a Reference Button.
 * 
 *
 */
public class ReferenceSerializerImpl extends AbstractDbFieldComponentSerializer {

	private ReferenceButton referenceButton;

	/**
	 * Constructor
	 * 
	 * @param abstractVisualItem ReferenceButton instance
	 */
	public ReferenceSerializerImpl(AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
		referenceButton = (ReferenceButton) abstractVisualItem;
	}

	 public Element serializeToDOM4J() {
		 Element refbutton = DocumentHelper.createElement("refbutton");
		 super.serializeProperties(refbutton);
		 // Round trip: a button with desk id "orders" gives refclass="orders", which initialize
		 // reads back into the same id.
		 String refclass = referenceButton.getReferencedDeskId();
		 if(referenceButton!=null)
			 refbutton.addAttribute("refclass", refclass);
		 return refbutton;
	}
}
