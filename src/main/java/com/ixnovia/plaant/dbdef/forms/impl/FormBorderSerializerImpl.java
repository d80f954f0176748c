/*
 * Turns a UIContainerBorder into a dom4j "border" element. The border type and an optional color
 * become attributes. The title and the outer and inner margins become child elements, each only
 * when its enabled flag is on.
 */
package com.ixnovia.plaant.dbdef.forms.impl;

import com.ixnovia.plaant.dbdef.forms.FormBorderSerializer;
import com.ixnovia.plaant.dbdef.forms.UIContainerBorder;

import java.io.IOException;
import java.io.Writer;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.w3c.dom.Document;

public class FormBorderSerializerImpl implements FormBorderSerializer{
	protected UIContainerBorder border;
	public FormBorderSerializerImpl(UIContainerBorder border){
		this.border=border;
	}
	


	public Element serializeToDOM4J() {
		Element formBodyElm=DocumentHelper.createElement("border");
		formBodyElm.addAttribute("type",border.getBorderType().toString());
		
		String colorString = border.getColorString();
		if(colorString!=null){
			formBodyElm.addAttribute("color",border.getColorString());
		}
		
		// The title element is written whenever the title is enabled, and its text is the stored
		// title key, not a localized title.
		String titleKey = border.getTitleKey();
		if(border.isTitleEnabled()){
			Element titlElement=DocumentHelper.createElement("title");
			titlElement.setText(titleKey);
			formBodyElm.add(titlElement);
		}
		if(border.isMarginOuterEnabled()){
			Element marginOuterElement=DocumentHelper.createElement("margin-outer");
			// Each side is written only when its value is above zero, with the unit's string form
			// appended right after the number; with top 0 and left 3 only a left attribute
			// appears, and with every side 0 the element is still added, empty.
			int top = border.getMarginOuterTop();
			if(top>0)marginOuterElement.addAttribute("top",top+""+border.getMarginOuterTopUnit());
			int left = border.getMarginOuterLeft();
			if(left>0)marginOuterElement.addAttribute("left",left+""+border.getMarginOuterLeftUnit());
			int right = border.getMarginOuterRight();
			if(right>0)marginOuterElement.addAttribute("right",right+""+border.getMarginOuterRightUnit());
			int bottom = border.getMarginOuterBottom();
			if(bottom>0)marginOuterElement.addAttribute("bottom",bottom+""+border.getMarginOuterBottomUnit());
			formBodyElm.add(marginOuterElement);
		}
		
		// Inner margins follow the same per-side rule as the outer ones but go into a separate
		// "margin-inner" child.
		if(border.isMarginInnerEnabled()){
			Element marginInnerElement=DocumentHelper.createElement("margin-inner");
			int top = border.getMarginInnerTop();
			if(top>0)marginInnerElement.addAttribute("top",top+""+border.getMarginInnerTopUnit());
			int left = border.getMarginInnerLeft();
			if(left>0)marginInnerElement.addAttribute("left",left+""+border.getMarginInnerLeftUnit());
			int right = border.getMarginInnerRight();
			if(right>0)marginInnerElement.addAttribute("right",right+""+border.getMarginInnerRightUnit());
			int bottom = border.getMarginInnerBottom();
			if(bottom>0)marginInnerElement.addAttribute("bottom",bottom+""+border.getMarginInnerBottomUnit());
			formBodyElm.add(marginInnerElement);
		}
		
		return formBodyElm;
	}
	
	

	public org.w3c.dom.Element serialize(Document document) {
		throw new UnsupportedOperationException("still unsupported !");
	}

	public void serialize(Writer out) throws IOException {
		throw new UnsupportedOperationException("still unsupported !");
	}

}
