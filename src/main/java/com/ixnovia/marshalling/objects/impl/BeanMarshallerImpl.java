/*
 * Marshals a Java bean as the XML text that XMLEncoder produces, stored as one value. The factory
 * turns the text back into UTF-8 bytes, has checkBean parse it with a DOM parser and accept only
 * the element shapes of time values, and only then lets XMLDecoder read the object. equals and
 * hashCode defer to the bean and treat null as a value.
 */
package com.ixnovia.marshalling.objects.impl;

import com.ixnovia.marshalling.AbstractMarshalledObject;
import com.ixnovia.marshalling.InstanceTable;
import com.ixnovia.marshalling.MarshallingException;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Marshals a Java bean through its properties, in the form of java.beans.XMLEncoder. The factory
 * reads back the beans marshalled here, the values of time fields, and refuses others.
 */
public class BeanMarshallerImpl extends AbstractMarshalledObject {

    static final long serialVersionUID = 1001L;

    private final Object bean;

    public BeanMarshallerImpl(Object bean) {
        this.bean = bean;
    }

    public Object getBean() {
        return bean;
    }

    public String toString() {
        return String.valueOf(bean);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof BeanMarshallerImpl))
            return false;
        Object other = ((BeanMarshallerImpl) obj).bean;
        return bean == null ? other == null : bean.equals(other);
    }

    public int hashCode() {
        return bean == null ? 0 : bean.hashCode();
    }

    protected void marshallContent(Element parent, InstanceTable table) throws MarshallingException {
        // The encoder writes into memory; close flushes it, so the bytes are complete only after
        // close.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(bos);
        encoder.writeObject(bean);
        encoder.close();
        try {
            // UTF-8 here matches the getBytes("UTF-8") in Factory.newObject.
            appendValue(parent, bos.toString("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new MarshallingException("Cannot encode the bean", e);
        }
    }

    public Class getObjectFactoryClass() {
        return Factory.class;
    }

    public static final class Factory extends AbstractMarshalledObject.Factory {
        /**
         * The classes of the beans marshalled here, the values of time fields. XMLEncoder writes
         * each as an object of its class made from a long, a Timestamp with its nanos set.
         */
        private static final List BEAN_CLASSES = Arrays.asList(new String[] {
            "java.util.Date", "java.sql.Time", "java.sql.Timestamp" });

        public Object newObject(String className, Object[] args) throws MarshallingException {
            try {
                // args[0] is the single value that marshallContent appended.
                byte[] xml = ((String) args[0]).getBytes("UTF-8");
                // The check runs on the same bytes before XMLDecoder sees them, so a refused
                // document is never decoded.
                checkBean(xml);
                XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml));
                Object bean = decoder.readObject();
                decoder.close();
                return new BeanMarshallerImpl(bean);
            } catch (UnsupportedEncodingException e) {
                throw new MarshallingException("Cannot decode the bean", e);
            }
        }

        /**
         * XMLDecoder creates any class and calls any method that the document names, so a
         * document holding more than such a bean is refused.
         */
        private static void checkBean(byte[] xml) throws MarshallingException {
            Element root;
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // With this feature the parser fails on any DOCTYPE declaration, and that failure
                // is reported as a MarshallingException below.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                root = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
            } catch (ParserConfigurationException e) {
                throw new MarshallingException("Cannot decode the bean", e);
            } catch (SAXException e) {
                throw new MarshallingException("Cannot decode the bean", e);
            } catch (IOException e) {
                throw new MarshallingException("Cannot decode the bean", e);
            }
            // The root must be the java element; its own attributes are not examined.
            boolean bean = "java".equals(root.getTagName());
            // The wildcard returns every descendant element in document order, without the root
            // itself.
            NodeList elements = root.getElementsByTagName("*");
            // The loop stops at the first element that breaks a rule.
            for (int i = 0; bean && i < elements.getLength(); i++) {
                Element e = (Element) elements.item(i);
                String tag = e.getTagName();
                int attributes = e.getAttributes().getLength();
                // An object element may carry only a class from BEAN_CLASSES, and a void element
                // only the property nanos; any other element must be long, int or null with no
                // attributes. For example, a Timestamp object holding a long and a nanos void
                // holding an int passes, while a string element anywhere fails.
                if ("object".equals(tag))
                    bean = attributes == 1 && BEAN_CLASSES.contains(e.getAttribute("class"));
                else if ("void".equals(tag))
                    bean = attributes == 1 && "nanos".equals(e.getAttribute("property"));
                else
                    bean = attributes == 0 && ("long".equals(tag) || "int".equals(tag) || "null".equals(tag));
            }
            // A java root with no child elements leaves bean true and passes.
            if (!bean)
                throw new MarshallingException("Not the bean of a time field");
        }

        public String getDefaultClass() {
            return BeanMarshallerImpl.class.getName();
        }
    }
}
