package com.ixnovia.plaant.dbdef.forms;

import java.io.IOException;
import java.io.Writer;

import org.dom4j.Element;

/**
 * Element here is the dom4j type; the DOM form is named in full as org.w3c.dom.Element to keep the
 * two apart.
 */
public interface VisualItemSerializer
{
    /**
     * Returns XML representation of this model in dom4j form.
     *
     * @return dom4j form
     */
    public Element serializeToDOM4J();

    /**
     * Returns XML representation of this model in DOM form.
     *
     * @return DOM form
     */
    public org.w3c.dom.Element serialize();

    /**
     * Serialize itself to a writer
     *
     * @param writer the writer
     * @throws IOException exception
     */
    public void serialize(Writer writer) throws IOException;
}
