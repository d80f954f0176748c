/*
 * Serializes a check box as a check element with the common attributes. ref="true" is added only
 * when the box is referenced, since an absent ref reads back as false.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckBox;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class CheckBoxSerializerImpl extends AbstractDbFieldComponentSerializer {

	private CheckBox box;
	public CheckBoxSerializerImpl(AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
		this.box = (CheckBox) abstractVisualItem;
	}

	public Element serializeToDOM4J() {
		Element elm = DocumentHelper.createElement("check");
		super.serializeProperties(elm);
		if (box.isReferenced()) {
			elm.addAttribute("ref","true");
		}
		return elm;
	}

	
}
