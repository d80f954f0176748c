/*
 * Turns a RepeatedForm into a dom4j "repeat" element. The superclass writes the shared component
 * properties first. Then the referenced desk id and the form name are added as the "refclass" and
 * "form" attributes, each only when it is not null.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedForm;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RepeatedFormSerializerImpl extends AbstractDbFieldComponentSerializer {

	private RepeatedForm repeatedForm;

	public RepeatedFormSerializerImpl(AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
		// The cast requires the item to be a RepeatedForm; any other item throws
		// ClassCastException while the serializer is being built.
		repeatedForm = (RepeatedForm) abstractVisualItem;
	}

	public Element serializeToDOM4J() {
		Element elm = DocumentHelper.createElement("repeat");
		super.serializeProperties(elm);
		String refClass = repeatedForm.getReferencedDeskId();
		if (refClass != null) elm.addAttribute("refclass", refClass);
		String formName = repeatedForm.getFormName();
		if (formName != null) elm.addAttribute("form", formName);
				
		return elm;
	}

}
