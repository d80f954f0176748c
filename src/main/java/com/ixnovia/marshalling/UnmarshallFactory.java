/*
 * Parses a document into a DOM and rebuilds its object tree recursively. Each object element loads
 * the factory class it names and reads its children in order into annotations and constructor
 * arguments. It then asks the factory for the object and applies the annotations. Objects carrying
 * an id are stored in the instance map that later ref elements read, so elements are resolved in
 * document order within one instance.
 */
package com.ixnovia.marshalling;

import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.metadata.Annotated;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Rebuilds objects from the XML written by {@link MarshallingUtils}. Each object element is
 * passed to the factory it names; references resolve to the object built for the element they
 * name. One instance reads one document.
 */
public class UnmarshallFactory {

    /**
     * Maps an element's id attribute to the object built for it. An id is stored only after its
     * object is complete, so a ref can only name an element already fully read.
     */
    private final Map instances = new HashMap();

    public static UnmarshallFactory newInstance() {
        return new UnmarshallFactory();
    }

    /**
     * Reads a document whose encoding is given by its XML declaration.
     */
    public Object unmarshall(InputStream input) throws MarshallingException {
        return unmarshall(new InputSource(input));
    }

    public Object unmarshall(InputStream input, String encoding) throws MarshallingException {
        InputSource source = new InputSource(input);
        // The parser decodes the bytes with this encoding rather than detecting it from the input.
        source.setEncoding(encoding);
        return unmarshall(source);
    }

    private Object unmarshall(InputSource source) throws MarshallingException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // The input may come from a client, so a document type declaration is refused.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return unmarshall(dbf.newDocumentBuilder().parse(source).getDocumentElement());
        } catch (ParserConfigurationException e) {
            throw new MarshallingException("Cannot create the XML parser", e);
        } catch (SAXException e) {
            throw new MarshallingException("Cannot parse the marshalled object", e);
        } catch (IOException e) {
            throw new MarshallingException("Cannot read the marshalled object", e);
        }
    }

    /**
     * Rebuilds the object of an element: <code>null</code>, <code>value</code> (a String),
     * <code>ref</code> or <code>object</code>.
     */
    private Object unmarshall(Element e) throws MarshallingException {
        String name = e.getTagName();
        if (MarshallingUtils.NULL.equals(name))
            return null;
        // All text inside the element is joined, so an empty value element gives the empty string,
        // not null.
        if (MarshallingUtils.VALUE.equals(name))
            return e.getTextContent();
        if (MarshallingUtils.REF.equals(name)) {
            // A missing idref attribute reads as the empty string and is looked up like any other
            // id.
            String id = e.getAttribute(MarshallingUtils.IDREF);
            if (!instances.containsKey(id))
                throw new MarshallingException("Reference to an unknown object: " + id);
            return instances.get(id);
        }
        if (!MarshallingUtils.OBJECT.equals(name))
            throw new MarshallingException("Unexpected element: " + name);

        // The factory is created before any child is read, so a bad factory name fails without
        // unmarshalling the content.
        AbstractObjectFactory factory = newFactory(e.getAttribute(MarshallingUtils.FACTORY));
        // Annotations and content are read in document order, so references among them resolve.
        List args = new ArrayList();
        List namespaces = new ArrayList();
        List annotations = new ArrayList();
        // Example: an annotation with namespace "n" holding a value x, then a value a, then a null
        // element, give namespaces ["n"], annotations ["x"] and args ["a", null]. Whitespace text
        // between elements is skipped.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element child = (Element) n;
            if (MarshallingUtils.ANNOTATION.equals(child.getTagName())) {
                // An absent namespace attribute becomes null, meaning the default annotation. An
                // empty attribute stays the empty string and is treated as a namespace.
                namespaces.add(child.hasAttribute(MarshallingUtils.NAMESPACE)
                               ? child.getAttribute(MarshallingUtils.NAMESPACE) : null);
                // Only the first element inside the annotation is read, and an annotation with
                // none throws.
                annotations.add(unmarshall(firstElement(child)));
            } else {
                args.add(unmarshall(child));
            }
        }
        String className = e.getAttribute(MarshallingUtils.CLASS);
        // getAttribute gives the empty string for a missing class, so both an absent and an empty
        // class fall back to the factory's default.
        if ("".equals(className))
            className = factory.getDefaultClass();
        Object obj = factory.newObject(className, args.toArray());
        for (int i = 0; i < annotations.size(); i++) {
            String namespace = (String) namespaces.get(i);
            // The default annotation goes through annotate, whose result replaces obj. A
            // namespaced annotation is set only on Annotated objects and is dropped otherwise.
            if (namespace == null)
                obj = AnnotatedObjectFactory.annotate(obj, annotations.get(i));
            else if (obj instanceof Annotated)
                ((Annotated) obj).setAnnotation(namespace, annotations.get(i));
        }
        if (e.hasAttribute(MarshallingUtils.ID))
            instances.put(e.getAttribute(MarshallingUtils.ID), obj);
        return obj;
    }

    private static Element firstElement(Element parent) throws MarshallingException {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element)
                return (Element) n;
        }
        throw new MarshallingException("Empty " + parent.getTagName() + " element");
    }

    private static AbstractObjectFactory newFactory(String name) throws MarshallingException {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null)
                loader = UnmarshallFactory.class.getClassLoader();
            // The factory class is loaded without initializing it. Initialization happens on
            // newInstance, which needs an accessible no-argument constructor.
            Class c = Class.forName(name, false, loader);
            if (!AbstractObjectFactory.class.isAssignableFrom(c))
                throw new MarshallingException("Not a factory: " + name);
            return (AbstractObjectFactory) c.newInstance();
        } catch (ClassNotFoundException e) {
            throw new MarshallingException("Cannot load the factory " + name, e);
        } catch (InstantiationException e) {
            throw new MarshallingException("Cannot create the factory " + name, e);
        } catch (IllegalAccessException e) {
            throw new MarshallingException("Cannot create the factory " + name, e);
        }
    }

    /**
     * Loads a class through the context class loader, which also sees the classes of the
     * application, falling back to the loader of this class.
     */
    public static Class loadClass(String name) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
            loader = UnmarshallFactory.class.getClassLoader();
        // Unlike newFactory, this initializes the class as it loads it.
        return Class.forName(name, true, loader);
    }
}
