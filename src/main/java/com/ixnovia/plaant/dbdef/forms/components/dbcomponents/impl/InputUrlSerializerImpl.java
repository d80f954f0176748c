/*
 * Writes an InputUrl item as a dom4j "url" element. The element carries only the shared field
 * properties added by the base class, with no url-specific attributes.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputUrl;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * This class is serializer for an inputUrl.
 * 
 *
 */
public class InputUrlSerializerImpl extends AbstractDbFieldComponentSerializer {

	private InputUrl iUrl;


	/**
	 * Constructor
	 * 
	 * @param abstractVisualItem InputUrl instance 
	 */
	public InputUrlSerializerImpl(AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
		// Throws ClassCastException if the item is not an InputUrl.
		iUrl = (InputUrl) abstractVisualItem;
	}

    /**
     * @see com.ixnovia.plaant.dbdef.forms.VisualItem#serializeToDOM4J()
     */
    public Element serializeToDOM4J() {
        Element elm = DocumentHelper.createElement("url");
        super.serializeProperties(elm);
        return elm;
    }
}
