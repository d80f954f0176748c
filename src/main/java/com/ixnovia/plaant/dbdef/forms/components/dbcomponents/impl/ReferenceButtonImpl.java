/*
 * Models a reference button field component that stores the id of a referenced desk. initialize
 * runs the base loading, checks the tag name against NamesMapper and reads the desk id from the
 * refclass attribute. getLocalizedClone and copyAttributesFromItem pass that id on to other
 * instances, and ReferenceSerializerImpl writes it back as refclass.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.ReferenceButton;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

public class ReferenceButtonImpl extends AbstractDbFieldComponent implements ReferenceButton {

	/**
	 * The UID for serialization.
	 */
	static final long serialVersionUID = 1001L;

	/**
	 * Stays null unless set by the refclass attribute, the setter or a copy.
	 */
	private String referencedDeskId;

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem#getLocalizedClone(java.util.ResourceBundle, java.util.Locale)
	 */
	public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
		ReferenceButtonImpl refButton = new ReferenceButtonImpl();
		// The desk id is set before the inherited copyAttributes and label and help localization
		// complete the clone.
		refButton.setReferencedDeskId(this.referencedDeskId);
		copyAttributes(refButton);

		copyAndLocalizeLabel(refButton, resbundle, locale);
		copyAndLocalizeFieldHelp(refButton, resbundle, locale);
		return refButton;

	}

	/**
	 * @return Returns the referencedDeskId.
	 */
	public String getReferencedDeskId() {
		return referencedDeskId;
	}
	/**
	 * @param referencedDeskId The referencedDeskId to set.
	 */
	public void setReferencedDeskId(String referencedDeskId) {
		this.referencedDeskId = referencedDeskId;
	}

	/**
	 * Loads instances of this class specific attributes from the XML Element passed in.
	 * 
	 * @param elm The XML Element passed in.
	 * @param rootContainer The owner FormImpl passed in.
	 */
	public void initialize(Element elm, FormContainer rootContainer, DbFieldFinder data) throws InitializeException {
		super.initialize(elm, rootContainer,data );

		String tagName = elm.getNodeName();
		String expectedTagName = NamesMapper.getInstance().getTagName(getClass().getName());
		// A tag that does not match the name mapped for this class ends initialization with
		// IllegalArgumentException; surrounding spaces are ignored.
		if (!(tagName.trim().equals(expectedTagName))) {
			throw new IllegalArgumentException("got '" + tagName + "' but expect '" + expectedTagName + "'");
		}

		String refclass = elm.getAttribute("refclass");
		// A missing refclass attribute reads as an empty string under DOM and leaves the current
		// id unchanged.
		if(refclass!=null&&!refclass.equals("")){
			this.setReferencedDeskId(refclass);
		}
	}
	/**
	 * @see com.ixnovia.plaant.dbdef.forms.VisualItem#copyAttributesFromItem(com.ixnovia.plaant.dbdef.forms.VisualItem)
	 */
	public void copyAttributesFromItem(VisualItem item) {
		super.copyAttributesFromItem(item);
		// Items of other types receive only the base attributes; from a ReferenceButton the id is
		// copied even when it is null.
		if (item instanceof ReferenceButton) {
			ReferenceButton refButton = (ReferenceButton)item;
			this.setReferencedDeskId( refButton.getReferencedDeskId());
		}
	}
	/**
	 * @see com.ixnovia.plaant.dbdef.forms.VisualItem#accept(com.ixnovia.plaant.dbdef.forms.FormModelVisitor, java.lang.Object)
	 */
	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		// The visitor's overload for this type handles the item, and acceptChildren visits nothing
		// because the button has no children.
		visitor.visit(this, data); 

	}
	/**
	 * @see com.ixnovia.plaant.dbdef.forms.VisualItem#acceptChildren(com.ixnovia.plaant.dbdef.forms.FormModelVisitor, java.lang.Object)
	 */
	public void acceptChildren(FormModelVisitor visitor, Object data)
	throws Exception {
		//no children

	}
}
