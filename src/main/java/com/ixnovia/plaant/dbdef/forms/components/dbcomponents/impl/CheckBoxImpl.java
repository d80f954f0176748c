/*
 * Check box bound to a database field, with an extra referenced flag read from the ref attribute.
 * initialize runs the base parsing and checks the tag name against NamesMapper. It then sets the
 * flag only when ref is present and non-empty: ref="true" gives true, and any other text, such as
 * "yes", gives false. Without ref the flag keeps its false default. getLocalizedClone copies the
 * flag together with the common settings and the localized label and help.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckBox;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

public class CheckBoxImpl extends AbstractDbFieldComponent implements CheckBox {
	static final long serialVersionUID = 1001;
	protected boolean referenced = false;

	public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
		CheckBoxImpl check = new CheckBoxImpl();
		check.setReferenced(this.referenced);
		copyAttributes(check);
		copyAndLocalizeLabel(check,resbundle,locale);
		copyAndLocalizeFieldHelp(check,resbundle,locale);
		return check;
	}

	
	
	public void initialize(Element elm, FormContainer rootContainer,DbFieldFinder data)
			throws InitializeException {
		super.initialize(elm,rootContainer,data);
		String tagName = elm.getNodeName();
		String expectedTagName = NamesMapper.getInstance().getTagName(this.getClass().getName());
		if ( !tagName.trim().equals(expectedTagName) ) {
				throw new IllegalArgumentException("got '"+tagName+"' but expect '"+expectedTagName+"'" );
		}
		String ref = elm.getAttribute("ref");
		if (ref != null && !ref.equals("")) {
			setReferenced("true".equals(ref));
		}
	}
	
	
	
	public boolean isReferenced() {
		return referenced;
	}

	public void setReferenced(boolean flag) {
		this.referenced = flag;
	}

	

	public void accept(FormModelVisitor visitor, Object data ) throws Exception {
		visitor.visit(this,data);
		
	}

	public void acceptChildren(FormModelVisitor visitor, Object data ) throws Exception {
	
	}
	
}
