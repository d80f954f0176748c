/*
 * Turns a wrapped visual item into XML. Subclasses build their own dom4j element in
 * serializeToDOM4J and call serializeProperties on it to add the shared alignment attributes.
 * serialize(Writer) then prints whatever element serializeToDOM4J returns as pretty-printed text.
 */
package com.ixnovia.plaant.dbdef.forms.impl;

import com.ixnovia.plaant.dbdef.forms.HorizontalAlignment;
import com.ixnovia.plaant.dbdef.forms.VerticalAlignment;
import com.ixnovia.plaant.dbdef.forms.VisualItemSerializer;

import java.io.IOException;
import java.io.Writer;

import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public abstract class AbstractVisualItemSerializer implements VisualItemSerializer {

    protected AbstractVisualItem abstractVisualItem;

    public AbstractVisualItemSerializer(AbstractVisualItem abstractVisualItem) {
        this.abstractVisualItem = abstractVisualItem;
    }

    /**
     * Writes align and valign from each alignment's toString value, and leaves an attribute out
     * when its alignment is null. An item that was never given an alignment still gets align and
     * valign, because its defaults are LEFT and TOP.
     */
    public void serializeProperties(Element dom4jElement)
    {
        HorizontalAlignment horizontalAlignment = abstractVisualItem.getHorizontalAlignment();
        if (horizontalAlignment != null)
        {
          dom4jElement.addAttribute("align",horizontalAlignment.toString());
        }
        VerticalAlignment verticalAlignment = abstractVisualItem.getVerticalAlignment();
        if (verticalAlignment != null)
        {
          dom4jElement.addAttribute("valign",verticalAlignment.toString());
        }
    }

    public org.w3c.dom.Element serialize() {
        throw new UnsupportedOperationException("still unsupported");
    }

    public void serialize(Writer writer) throws IOException {
        XMLWriter xmlWriter = new XMLWriter(writer, OutputFormat.createPrettyPrint());
        xmlWriter.write(serializeToDOM4J());
    }
}
