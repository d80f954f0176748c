/*
 * Builds the checkList element for a checkbox list. The inherited serializeProperties fills in the
 * common attributes, and rows, cols and ref are added only when they carry information.
 */
package com.ixnovia.plaant.dbdef.forms.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckboxList;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.AbstractDbFieldComponentSerializer;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Serializer of the checkbox list.
 */
public class CheckboxListSerializerImpl extends AbstractDbFieldComponentSerializer
{
    protected CheckboxList checkListBox;

    public CheckboxListSerializerImpl(AbstractVisualItem abstractVisualItem)
    {
        super(abstractVisualItem);
        // The cast requires the passed item to implement CheckboxList; any other item fails here
        // with a ClassCastException.
        checkListBox = (CheckboxList) abstractVisualItem;
    }

    public Element serializeToDOM4J()
    {
        Element elm = DocumentHelper.createElement("checkList");

        super.serializeProperties(elm);


        int rows = checkListBox.getRows();
        // A zero or negative count is omitted, so for example rows="3" is written only when
        // getRows returns 3.
        if (rows > 0) {
            elm.addAttribute("rows", new Integer(rows).toString());
        }

        int cols = checkListBox.getColumns();
        if (cols > 0) {
            elm.addAttribute("cols", new Integer(cols).toString());
        }

        if (checkListBox.isReferenced()) {
            elm.addAttribute("ref", "true");
        }

        return elm;
    }
}
