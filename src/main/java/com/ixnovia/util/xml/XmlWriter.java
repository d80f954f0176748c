/*
 * Turns a whole DOM document into a string with an identity transform, optionally pretty-printed
 * at two spaces per nesting level.
 */
package com.ixnovia.util.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes DOM documents as XML text.
 */
public class XmlWriter {

    private XmlWriter() {
    }

    /**
     * @param indent true to put each element on its own indented line
     */
    public static String toString(Document doc, boolean indent) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // A StringWriter receives characters, not bytes, so this only sets the encoding named
            // in the XML declaration.
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            if (indent) {
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                // This namespaced property sets the indent width. OutputKeys.INDENT alone only
                // turns indenting on and leaves the width to the implementation.
                t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            }
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            // A transform failure is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
