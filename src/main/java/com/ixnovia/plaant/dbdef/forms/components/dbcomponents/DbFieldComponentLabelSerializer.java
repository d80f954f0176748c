package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

import java.io.IOException;
import java.io.Writer;

import org.dom4j.Element;

/**
 * Unqualified Element is the dom4j type; serialize() returns the W3C one, named in full since both
 * share the simple name.
 */
public interface DbFieldComponentLabelSerializer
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
