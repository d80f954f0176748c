package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.PasswordBox;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

/**
 * This component represents a DbField field that is editable and renders
 * it as a password box.
 *
 */
public class PasswordBoxImpl extends AbstractDbFieldComponent implements PasswordBox {

	/**
	 * The UID for serialization.
	 */
	static final long serialVersionUID = 1001L;
	
	/**
	 * Loads instances of this class specific attributes from the XML Element passed in.
	 * 
	 * @param elm The XML Element passed in.
	 * @param rootContainer The owner FormImpl passed in.
	 */
	public void initialize(Element elm, FormContainer rootContainer, DbFieldFinder data) throws InitializeException {
		// The base fields are loaded before the tag check, so the component may already be partly
		// filled when the check throws.
		super.initialize(elm, rootContainer,data );
		
		String tagName = elm.getNodeName();
		// The expected tag is looked up by the runtime class name. A subclass is therefore checked
		// against its own mapping.
		String expectedTagName = NamesMapper.getInstance().getTagName(getClass().getName());
		// Surrounding whitespace in the node name is ignored, but case must match. A mismatch
		// throws IllegalArgumentException, not InitializeException.
		if (!(tagName.trim().equals(expectedTagName))) {
			throw new IllegalArgumentException("got '" + tagName + "' but expect '" + expectedTagName + "'");
		}
	}

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem#getLocalizedClone(java.util.ResourceBundle, java.util.Locale)
	 */
	public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
		// This builds a new instance. Shared attributes are copied first, then the label and field
		// help are localized from resbundle for locale.
		PasswordBoxImpl pass = new PasswordBoxImpl();
		copyAttributes(pass);


		copyAndLocalizeLabel(pass, resbundle, locale);
		copyAndLocalizeFieldHelp(pass, resbundle, locale);
		return pass;
			
	}

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.VisualItem#copyAttributesFromItem(com.ixnovia.plaant.dbdef.forms.VisualItem)
	 */
	public void copyAttributesFromItem(VisualItem item) {
		// This type has no state of its own, so only the base attributes are copied.
		super.copyAttributesFromItem(item);
		
	}
	/**
	 * @see com.ixnovia.plaant.dbdef.forms.VisualItem#accept(com.ixnovia.plaant.dbdef.forms.FormModelVisitor, java.lang.Object)
	 */
	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		// The visitor picks the visit overload for this concrete type.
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
