/*
 * Form component for a binary content field that adds no state of its own to the common
 * database-field settings. initialize runs the base parsing, then throws IllegalArgumentException
 * unless the element's trimmed tag name equals the one NamesMapper gives for this class.
 * getLocalizedClone builds a fresh instance with the copied settings plus a localized label and
 * help. As a leaf, it passes only itself to the visitor.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.BinaryContentComponent;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

public class BinaryContentComponentImpl extends AbstractDbFieldComponent implements BinaryContentComponent {
	static final long serialVersionUID = 1001;
	/**
	 * Create a copy, and localize label and field help.
	 */
	public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
		BinaryContentComponentImpl bin = new BinaryContentComponentImpl();
		super.copyAttributes(bin);
		super.copyAndLocalizeLabel(bin, resbundle, locale);
		super.copyAndLocalizeFieldHelp(bin, resbundle, locale);
		return bin;
	}


	
	public void initialize(Element elm, FormContainer rootContainer,DbFieldFinder data) throws InitializeException {
		super.initialize(elm,rootContainer,data);
		String tagName = elm.getNodeName();
		String expectedTagName = NamesMapper.getInstance().getTagName(this.getClass().getName());
		if ( !tagName.trim().equals(expectedTagName) ) {
				throw new IllegalArgumentException("got '"+tagName+"' but expect '"+expectedTagName+"'" );
		}
	}



	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		visitor.visit(this,data);
		
	}

	public void acceptChildren(FormModelVisitor visitor, Object data) throws Exception {
		
	}
	

	
}
