/*
 * Writes a radio-button component as a dom4j "radio" element. The base class adds the shared field
 * properties, then rows, cols and ref are added when set.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RadioButtonsBox;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * This class is serializer for a Radio Button component.
 * 
 *
 */
public class RadioButtonsBoxSerializerImpl extends AbstractDbFieldComponentSerializer {

	protected RadioButtonsBox radioButtonsBox;

	/**
	 * Constructor
	 * 
	 * @param abstractVisualItem RadioButtonsBox instance
	 */
	public RadioButtonsBoxSerializerImpl(AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
		radioButtonsBox = (RadioButtonsBox) abstractVisualItem;
	}

    public Element serializeToDOM4J() {
        Element elm = DocumentHelper.createElement("radio");
        super.serializeProperties(elm);
        // Counts of zero or less are left out, so rows 2 and columns 0 give rows="2" with no cols
        // attribute, matching the zero defaults that initialize keeps when those attributes are
        // missing.
        int rows = radioButtonsBox.getRows();
        if(rows> 0)
            elm.addAttribute("rows", new Integer(rows).toString());
        int cols = radioButtonsBox.getColumns();
        if(cols>0)
            elm.addAttribute("cols",new Integer(cols).toString());
        
        if (radioButtonsBox.isReferenced()) {
            elm.addAttribute("ref", "true");
        }
        return elm;
    }

}
