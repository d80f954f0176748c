package com.ixnovia.plaant.dbdef.forms;

import java.io.IOException;
import java.io.Writer;

import org.dom4j.Element;
import org.w3c.dom.Document;

/**
 * Writes a border in one of three forms: a dom4j element, a DOM element built from the given
 * document, or text to a writer.
 */
public interface FormBorderSerializer {

    /**
     * The serialized form is returned by using dom4j
     */
    Element serializeToDOM4J();

    /**
     * The serialized form is returned in XML by using DOM
     */
    org.w3c.dom.Element serialize(Document document);

    /**
     * The serialized form is stored in the writer
     */
    void serialize(Writer writer) throws IOException;

}
