/*
 * Serialises a DOM node, with its attributes and descendants, to a string using an identity
 * Transformer from the default JAXP factory.
 */
package com.ixnovia.util.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Prints a DOM node with its attributes and children as XML text, without an XML declaration.
 */
public class NodePrinter {

    private NodePrinter() {
    }

    public static String print(Node node) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Without this property the identity transform puts an XML declaration in front, so
            // the text would not start with the node's own markup.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            // A transform failure is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
