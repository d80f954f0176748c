/*
 * Writes a CompositeForm to a dom4j element named cmp. The superclass adds the shared properties,
 * then the refclass and form attributes are added, under the same names
 * CompositeFormImpl.initialize reads back.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CompositeForm;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class CompositeFormSerializerImpl 
 extends AbstractDbFieldComponentSerializer {

	private CompositeForm compositeForm;
	
	public CompositeFormSerializerImpl(
		AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
		// The cast throws ClassCastException unless the item is a CompositeForm.
		compositeForm = (CompositeForm) abstractVisualItem;
	}
	
	public Element serializeToDOM4J() {
		Element compositeElm = DocumentHelper.createElement("cmp");
		super.serializeProperties(compositeElm);
		compositeElm.addAttribute("refclass",compositeForm.getReferencedDeskId());
		compositeElm.addAttribute("form",compositeForm.getFormName());
		return compositeElm;
	}
}
