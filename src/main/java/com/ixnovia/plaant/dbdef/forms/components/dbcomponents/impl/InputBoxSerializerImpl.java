/*
 * Turns an input box into a dom4j "input" element. The base class adds the shared field properties
 * first. Then the optional ref, formatPattern, formatPatternForInput and rows attributes are added
 * when set, and the type attribute is written in every case.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBox;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * This class is serializer for an inputbox.
 *
 */
public class InputBoxSerializerImpl extends AbstractDbFieldComponentSerializer {

	private InputBox inputBox;

	/**
	 * Constructor
	 *
	 * @param abstractVisualItem InputBox instance
	 */
	public InputBoxSerializerImpl(AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
		// The cast throws ClassCastException unless the item implements InputBox.
		inputBox = (InputBox) abstractVisualItem;
	}

    /**
     * @see com.ixnovia.plaant.dbdef.forms.VisualItem#serializeToDOM4J()
     */
    public Element serializeToDOM4J() {
        Element elm = DocumentHelper.createElement("input");
        super.serializeProperties(elm);


        // Only a true flag is written; a false flag leaves the attribute out.
        if (inputBox.isReferenced()) {
            elm.addAttribute("ref", "true");
        }

        String formatPattern = inputBox.getFormatPattern();
        if (formatPattern != null) {
            elm.addAttribute("formatPattern", formatPattern);
        }

        String formatPatternForInput = inputBox.getFormatPatternForInput();
        if (formatPatternForInput != null) {
            elm.addAttribute("formatPatternForInput", formatPatternForInput);
        }

        // Unlike the other attributes, type is written unconditionally, so getInputBoxType must
        // not return null here or toString fails.
        elm.addAttribute("type", inputBox.getInputBoxType().toString());

        int rows = inputBox.getRows();

        // Zero or negative counts are omitted, so rows 3 gives rows="3" while rows 0 adds nothing.
        if (rows > 0)
            elm.addAttribute("rows", new Integer(rows).toString());

        return elm;
    }
}
