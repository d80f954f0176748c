/*
 * Describes a form component that embeds another form, named by a form name and by the id of the
 * desk it refers to. initialize checks the element's tag against the name NamesMapper gives this
 * class and reads the refclass and form attributes. getLocalizedClone and copyAttributesFromItem
 * pass both values on to other items, and accept hands the component to a visitor.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CompositeForm;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

public class CompositeFormImpl extends AbstractDbFieldComponent implements CompositeForm {
	
    static final long serialVersionUID = 1001;
    
	private String referencedDeskId;
	private String formName;
	
	public CompositeFormImpl() {
		super();
	}
	/**
	 * Sets the two own values, then the superclass helpers copy the shared attributes and localize
	 * the label and field help into the new instance.
	 */
	public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
		CompositeFormImpl composite = new CompositeFormImpl();
		composite.setFormName(formName);		
		composite.setReferencedDeskId(referencedDeskId);
		copyAttributes(composite);
		copyAndLocalizeLabel(composite, resbundle, locale);
		copyAndLocalizeFieldHelp(composite, resbundle, locale);
		return composite;
	}

	public String getReferencedDeskId() {
		return referencedDeskId;
	}

	public void setReferencedDeskId(String referencedDeskId) {
		this.referencedDeskId = referencedDeskId;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}
	public void initialize(Element elm, FormContainer rootContainer, DbFieldFinder data) throws InitializeException {
		super.initialize(elm, rootContainer, data);
		// A tag whose trimmed name differs from the mapped one throws IllegalArgumentException,
		// after the superclass has already read the element.
		String tagName = elm.getNodeName();
		String expectedTagName = NamesMapper.getInstance().getTagName(this.getClass().getName());
		if (!tagName.trim().equals(expectedTagName)) throw new IllegalArgumentException("got '" +tagName+ "' but expect '" + expectedTagName+"'");		
		// Absent or empty attributes keep the values already held.
		String refclass = elm.getAttribute("refclass");
		if (refclass != null && !refclass.equals("")) setReferencedDeskId(refclass);
		String form = elm.getAttribute("form");
		if (form != null && !form.equals("")) setFormName(form);
	}	
	public void copyAttributesFromItem(VisualItem item) {
		super.copyAttributesFromItem(item);
		// Only a CompositeForm source supplies the form name and desk id.
		if (item instanceof CompositeForm) {
				CompositeForm comForm = (CompositeForm) item;
				this.setFormName(comForm.getFormName());					
				this.setReferencedDeskId(comForm.getReferencedDeskId());					
		}
	}

	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		visitor.visit(this, data);
	}
	
	/**
	 * Empty because this component has no child items to visit.
	 */
	public void acceptChildren(FormModelVisitor visitor, Object data) throws Exception {		
	}
	
}
