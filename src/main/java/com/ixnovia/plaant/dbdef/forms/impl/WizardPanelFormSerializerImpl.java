/*
 * Writes a wizard panel form as a dom4j "panelForm" element, adding the name, formHumanName and id
 * attributes when they are present. Its "form-body" child holds the alignment attributes, an
 * optional border element and the serialized items. The border and item serializers come from
 * FormsModelFactory, so each child is written by whatever serializer the factory returns for it.
 */
package com.ixnovia.plaant.dbdef.forms.impl;

import com.ixnovia.plaant.dbdef.forms.FormsModelFactory;
import com.ixnovia.plaant.dbdef.forms.HorizontalAlignment;
import com.ixnovia.plaant.dbdef.forms.UIContainer;
import com.ixnovia.plaant.dbdef.forms.UIContainerBorder;
import com.ixnovia.plaant.dbdef.forms.VerticalAlignment;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.VisualItemSerializer;
import com.ixnovia.plaant.dbdef.forms.WizardPanelFormSerializer;
import com.ixnovia.plaant.dbdef.forms.containers.WizardPanelForm;
import com.ixnovia.plaant.dbdef.forms.containers.impl.AbstractContainerSerializer;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class WizardPanelFormSerializerImpl extends AbstractContainerSerializer implements WizardPanelFormSerializer{
	protected WizardPanelForm form;
	public WizardPanelFormSerializerImpl(UIContainer abstractVisualItem) {
		super(abstractVisualItem);
		// The constructor argument must be a WizardPanelForm or this cast throws
		// ClassCastException; name, human name and id are read through this view, while layout,
		// border and items come from the inherited abstractContainer.
		form = (WizardPanelForm)abstractVisualItem;
	}
	public Element serializeToDOM4J() {

		Element screenForm = DocumentHelper.createElement("panelForm");
		String name = form.getName();
		if (name != null) screenForm.addAttribute("name", name);
		String formHumanName = form.getHumanNameKey();
		if (formHumanName != null) screenForm.addAttribute("formHumanName", formHumanName);
		String id = form.getIdOfDesk();
		if (id != null) screenForm.addAttribute("id", id);

		Element formBody = DocumentHelper.createElement("form-body");
		screenForm.add(formBody);

		HorizontalAlignment horizontalAlignment = abstractContainer
				.getHorizontalAlignment();
		if (horizontalAlignment != null)
			formBody.addAttribute("align", horizontalAlignment.toString());
		VerticalAlignment verticalAlignment = abstractContainer
				.getVerticalAlignment();
		if (verticalAlignment != null)
			formBody.addAttribute("valign", verticalAlignment.toString());
		
		// The border element, when present, is added before the loop, so it precedes the items in
		// form-body; the items keep the order getItems returns.
		UIContainerBorder border = abstractContainer.getBorder();
		if(border!=null){
			formBody.add(FormsModelFactory.getInstance().createFormBorderSerializer(border).serializeToDOM4J());
		}
		FormsModelFactory factory = FormsModelFactory.getInstance();
		VisualItem[] items = abstractContainer.getItems();
		for (int i = 0; i < items.length; i++) {
			VisualItem item = items[i];
			VisualItemSerializer serializer = factory.createItemSerializer(item);
			formBody.add(serializer.serializeToDOM4J());
		}
		
		return screenForm;
	}

}
