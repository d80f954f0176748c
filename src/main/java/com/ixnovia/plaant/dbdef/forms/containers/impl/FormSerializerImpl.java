/*
 * Turns a Form container into a dom4j element tree. The root is a screen-form element carrying the
 * form's name, human-name key and desk id, each written only when non-null. Under it sits a single
 * form-body element that holds the container's alignments, an optional border element and then one
 * element per child item. The child elements come from serializers that FormsModelFactory creates,
 * so each item type decides its own XML shape.
 */
package com.ixnovia.plaant.dbdef.forms.containers.impl;

import com.ixnovia.plaant.dbdef.forms.FormsModelFactory;
import com.ixnovia.plaant.dbdef.forms.HorizontalAlignment;
import com.ixnovia.plaant.dbdef.forms.UIContainer;
import com.ixnovia.plaant.dbdef.forms.UIContainerBorder;
import com.ixnovia.plaant.dbdef.forms.VerticalAlignment;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.VisualItemSerializer;
import com.ixnovia.plaant.dbdef.forms.containers.Form;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FormSerializerImpl extends AbstractContainerSerializer {

	protected Form form;

	/**
	 * The cast throws ClassCastException for any container that is not a Form, so this serializer
	 * can only be built for forms.
	 */
	public FormSerializerImpl(UIContainer abstractVisualItem) {
		super(abstractVisualItem);
		form = (Form) abstractVisualItem;
	}

	/**
	 * The human-name key is written under the attribute name formHumanName, and getIdOfDesk fills
	 * the id attribute. A reader of this output must expect those names.
	 */
	public Element serializeToDOM4J() {
		Element screenForm = DocumentHelper.createElement("screen-form");
		String name = form.getName();
		if (name != null) {
			screenForm.addAttribute("name", name);
		}
		String formHumanName = form.getHumanNameKey();
		if (formHumanName != null) {
			screenForm.addAttribute("formHumanName", formHumanName);
		}
		String id = form.getIdOfDesk();
		if (id != null) {
			screenForm.addAttribute("id", id);
		}

		Element formBody = DocumentHelper.createElement("form-body");
		screenForm.add(formBody);

		HorizontalAlignment horizontalAlignment = abstractContainer.getHorizontalAlignment();
		if (horizontalAlignment != null) {
			formBody.addAttribute("align", horizontalAlignment.toString());
		}

		VerticalAlignment verticalAlignment = abstractContainer.getVerticalAlignment();
		if (verticalAlignment != null) {
			formBody.addAttribute("valign", verticalAlignment.toString());
		}

		// The border is added before the loop, so it is always the first child of form-body when
		// present and the item elements follow it.
		UIContainerBorder border = abstractContainer.getBorder();
		if (border != null) {
			formBody.add(FormsModelFactory.getInstance().createFormBorderSerializer(border).serializeToDOM4J());
		}

		FormsModelFactory factory = FormsModelFactory.getInstance();
		VisualItem[] items = abstractContainer.getItems();
		// Items are appended in array order, so a layout with items [a, b] yields form-body
		// children a then b. An empty array yields a form-body with only attributes and the
		// optional border.
		for (int i = 0; i < items.length; i++) {
			VisualItem item = items[i];
			VisualItemSerializer serializer = factory.createItemSerializer(item);
			formBody.add(serializer.serializeToDOM4J());
		}

		return screenForm;
	}
}
