package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedTable;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

/**
 * Form component whose "refclass" and "form" attributes name a referenced desk and a form. It has
 * no child items.
 */
public class RepeatedTableImpl extends AbstractDbFieldComponent implements RepeatedTable {
    
	static final long serialVersionUID = 1001L;

	// refclass attribute in xml file
	private String 	referencedDeskId;
	// form attribute in xml file
	private String 	formName;
	
	/**
     * Returns a clone of this visual item with localized
     * label and field help.
     * @param resbundle a resource bundle
     * @param locale the locale to localize for
     * @return a clone of this visual item with localized labels
     */
    public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
    	// Own fields are copied first. copyAttributes and the localized label and field help
    	// follow.
    	RepeatedTableImpl rep = new RepeatedTableImpl();
    	rep.setFormName(formName);
    	rep.setReferencedDeskId(referencedDeskId);
    	
    	copyAttributes(rep);
    	copyAndLocalizeLabel(rep, resbundle, locale);
    	copyAndLocalizeFieldHelp(rep, resbundle, locale);
    	
    	return rep;
    }
    
    
	/**
	 * @return the referencedDeskId
	 */
	public String getReferencedDeskId() {
		return referencedDeskId;
	}


	/**
	 * @param referencedDeskId the referencedDeskId to set
	 */
	public void setReferencedDeskId(String referencedDeskId) {
		this.referencedDeskId = referencedDeskId;
	}


	/**
	 * @return the formName
	 */
	public String getFormName() {
		return formName;
	}


	/**
	 * @param formName the formName to set
	 */
	public void setFormName(String formName) {
		this.formName = formName;
	}
 	
	public void initialize(Element elm, FormContainer rootContainer, DbFieldFinder data) throws InitializeException {
		super.initialize(elm, rootContainer, data);
		
		// The trimmed element name must equal the tag NamesMapper gives for the runtime class, or
		// IllegalArgumentException is thrown. The base initialize has already run by then.
		String tagName = elm.getNodeName();
		String expectedTagName = NamesMapper.getInstance().getTagName(this.getClass().getName());
		if (!tagName.trim().equals(expectedTagName)) {
			throw new IllegalArgumentException("got '" + 
					tagName + "'" +
					" but expect '" + expectedTagName + "'");
		}
		
		// DOM returns an empty string for a missing attribute. An absent or empty refclass or form
		// therefore leaves the current value untouched.
		String refclass = elm.getAttribute("refclass");
		if (refclass != null && !refclass.equals("")) {
			this.setReferencedDeskId(refclass);
		}
		
		String form = elm.getAttribute("form");
		if (form != null && !form.equals("")) {
			this.setFormName(form);
		}
	}
	
	public void copyAttributesFromItem(VisualItem item) {
		super.copyAttributesFromItem(item);
		// A RepeatedForm source is accepted as well, so a table can take over a form's desk id and
		// form name. RepeatedTable is tested first.
		if (item instanceof RepeatedTable) {
			RepeatedTable repTable = (RepeatedTable) item;
			this.setFormName(repTable.getFormName());
			this.setReferencedDeskId(repTable.getReferencedDeskId());
		}
		else if (item instanceof RepeatedForm) {
			RepeatedForm repForm = (RepeatedForm) item;
			this.setFormName(repForm.getFormName());
			this.setReferencedDeskId(repForm.getReferencedDeskId());
		}
	}
	
	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		visitor.visit(this, data);			
	}
	
	/**
	 * There are no children to visit.
	 */
	public void acceptChildren(FormModelVisitor visitor, Object data) throws Exception {
	
	}

}
