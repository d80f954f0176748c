/*
 * Writes a password box as a dom4j "password" element holding only the shared field properties
 * added by the base class.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.PasswordBox;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * This class is serializer for a password box.
 *
 */
public class PasswordBoxSerializerImpl extends AbstractDbFieldComponentSerializer {

	private PasswordBox iUrl;


	/**
	 * Constructor
	 *
	 * @param abstractVisualItem PasswordBox instance
	 */
	public PasswordBoxSerializerImpl(AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
		// The cast rejects any item that is not a PasswordBox with ClassCastException.
		iUrl = (PasswordBox) abstractVisualItem;
	}

    /**
     * @see com.ixnovia.plaant.dbdef.forms.VisualItem#serializeToDOM4J()
     */
    public Element serializeToDOM4J() {
        // No password-specific attributes exist, so the element is complete once the base
        // properties are in.
        Element elm = DocumentHelper.createElement("password");
        super.serializeProperties(elm);
        return elm;
    }
}
