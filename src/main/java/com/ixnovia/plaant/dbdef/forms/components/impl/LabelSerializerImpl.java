/*
 * Turns a label into a DOM4J element named label whose text is the title key, the same text that
 * initialize reads back as the key.
 */
package com.ixnovia.plaant.dbdef.forms.components.impl;

import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import java.io.IOException;
import java.io.Writer;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class LabelSerializerImpl extends AbstractFormComponentSerializer {

	private LabelImpl label;

	public LabelSerializerImpl(AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
		this.label = (LabelImpl) abstractVisualItem;
	}

	public Element serializeToDOM4J() {

		Element labelEl = DocumentHelper.createElement("label");

		super.serializeProperties(labelEl);

		String titleKey = this.label.getTitleKey();
		if (titleKey != null) {
			labelEl.setText(titleKey);
		}

		return labelEl;
	}

	/**
	 * Overrides the inherited writer output with nothing, so a label's output comes only from
	 * serializeToDOM4J.
	 */
	@Override
	public void serialize(Writer writer) throws IOException {
		// writes nothing
	}

}
