package com.ixnovia.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers: parsing, child lookup by name and text of nodes.
 */
public class Xml {

    private Xml() {
    }

    public static Document createDocument(InputStream in) throws SAXException, IOException {
        return newBuilder().parse(in);
    }

    /**
     * @param xml the XML text itself
     */
    public static Document createDocument(String xml) throws SAXException, IOException {
        return newBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private static DocumentBuilder newBuilder() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return the first child element of the given name, or null.
     */
    public static Element getFirstElement(Element parent, String name) {
        return (Element) findChild(parent, name, true);
    }

    /**
     * @return the child elements of the given name, in document order.
     */
    public static List getChildElements(Element parent, String name) {
        List list = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                list.add(n);
            }
        }
        return list;
    }

    /**
     * @return the first child element named id, or null.
     */
    public static Node findNodeById(Element parent, String id) {
        return findChild(parent, id, true);
    }

    /**
     * @return the first child node of the given name, or null.
     */
    public static Node findNode(Node parent, String name) {
        return findChild(parent, name, false);
    }

    private static Node findChild(Node parent, String name, boolean elementsOnly) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (elementsOnly && n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (name.equals(n.getNodeName())) {
                return n;
            }
        }
        return null;
    }

    /**
     * @return the trimmed text of the node's text children, or null for a null node.
     */
    public static String getNodeText(Node node) {
        if (node == null) {
            return null;
        }
        String text = getText(node);
        return text == null ? "" : text.trim();
    }

    /**
     * @return the untrimmed text of the element's text children, or null when it has none.
     */
    public static String getTextData(Element elm) {
        return getText(elm);
    }

    private static String getText(Node node) {
        StringBuffer sb = null;
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            short type = n.getNodeType();
            if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(n.getNodeValue());
            }
        }
        return sb == null ? null : sb.toString();
    }
}
