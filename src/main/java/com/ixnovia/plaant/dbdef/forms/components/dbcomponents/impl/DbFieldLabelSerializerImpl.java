/*
 * Turns a DbFieldComponentLabel into a dom4j label element shaped like the one
 * DbFieldComponentLabelImpl.initialize reads. Only this dom4j form is supported; the other two
 * serialize methods throw UnsupportedOperationException.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabel;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabelSerializer;

import java.io.IOException;
import java.io.Writer;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DbFieldLabelSerializerImpl 
 implements DbFieldComponentLabelSerializer {

	protected DbFieldComponentLabel label;
	public DbFieldLabelSerializerImpl(DbFieldComponentLabel label){
		this.label = label;
	}
	
	/**
	 * Place and colour are written only when set. A from-field label gets a from-field child whose
	 * colon attribute is always written as "true" or "false"; otherwise the title key becomes the
	 * element text, and a null key leaves the element empty.
	 */
	public Element serializeToDOM4J() {
		Element labeElement = DocumentHelper.createElement("label");
		if (label.getPlaceType() != null) {
			labeElement.addAttribute("place",label.getPlaceType().toString());
		}
		if (label.getColorString() != null) {
			labeElement.addAttribute("color",label.getColorString());
		}
		if (label.isTitleFromFieldEnabled()) {
			Element fromField = DocumentHelper.createElement("from-field");
			labeElement.add(fromField);
			fromField.addAttribute("colon",new Boolean(label.isColonEnabled()).toString());
		} else {
			String titleKey = label.getTitleKey();
			if(titleKey != null) {
				labeElement.setText(titleKey);
			}
		}
		return labeElement;
	}

	public org.w3c.dom.Element serialize() {
		throw new UnsupportedOperationException("still unsupported !");
	}

	public void serialize(Writer writer) throws IOException {
		throw new UnsupportedOperationException("still unsupported !");	
	}
}
