package com.ixnovia.marshalling;

import com.ixnovia.marshalling.objects.ArrayObject;
import com.ixnovia.marshalling.objects.BooleanObject;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.marshalling.objects.StringObject;
import com.ixnovia.marshalling.objects.impl.DataObjectImpl;
import com.ixnovia.marshalling.objects.impl.JavaMapper;
import com.ixnovia.marshalling.objects.impl.SerializableObject;
import com.ixnovia.marshalling.objects.impl.ValueObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates the marshallable value objects and writes objects as XML.
 */
public class MarshallingUtils {

    static final String OBJECT = "object";
    static final String CLASS = "class";
    static final String FACTORY = "factory";
    static final String ANNOTATION = "annotation";
    static final String NAMESPACE = "namespace";
    static final String VALUE = "value";
    static final String NULL = "null";
    static final String REF = "ref";
    static final String ID = "id";
    static final String IDREF = "idref";

    private MarshallingUtils() {
    }

    public static StringObject newStringObject(String value) {
        return new StringObject(value);
    }

    /**
     * Returns a new object each time, so annotating it leaves other true values alone.
     */
    public static BooleanObject getTrue() {
        return new BooleanObject(true);
    }

    public static BooleanObject getFalse() {
        return new BooleanObject(false);
    }

    public static BooleanObject getBooleanObject(boolean value) {
        return new BooleanObject(value);
    }

    public static Object newIntegerObject(int value) {
        return new ValueObject(Integer.valueOf(value));
    }

    public static Object newDoubleObject(double value) {
        return new ValueObject(Double.valueOf(value));
    }

    /**
     * A date object holding the current time.
     */
    public static Object newDateObject() {
        return new ValueObject(new Date());
    }

    public static Object newDateObject(Date date) {
        return new ValueObject(new Date(date.getTime()));
    }

    /**
     * The object standing for null.
     */
    public static Object getNullObject() {
        return new ValueObject(null);
    }

    public static DataObject newDataObject(Object[] data) {
        return new DataObjectImpl(data);
    }

    /**
     * An empty array of the given element class and dimension.
     */
    public static ArrayObject newArrayObject(Class elementClass, int dimension) {
        return new ArrayObject(elementClass, dimension, new Object[0]);
    }

    /**
     * An array of the elements. In a one-dimensional array each element must be null or an
     * instance of the element class; in an array of dimension n each must be an array of
     * dimension n-1 of the same element class.
     */
    public static ArrayObject newArrayObject(Class elementClass, int dimension, Object[] elements)
            throws MarshallingException {
        if (dimension < 1)
            throw new MarshallingException("Invalid array dimension: " + dimension);
        for (int i = 0; i < elements.length; i++) {
            Object el = elements[i];
            if (dimension == 1) {
                if (el != null && !elementClass.isInstance(el))
                    throw new MarshallingException("Element " + i + " is " + el.getClass().getName()
                                                   + ", " + elementClass.getName() + " expected");
            } else if (!(el instanceof ArrayObject)
                       || ((ArrayObject) el).getDimension() != dimension - 1
                       || ((ArrayObject) el).getElementClass() != elementClass) {
                throw new MarshallingException("Element " + i + " is not an array of "
                                               + elementClass.getName() + " of dimension " + (dimension - 1));
            }
        }
        return new ArrayObject(elementClass, dimension, elements);
    }

    /**
     * Wraps a serializable object; it is written in serialized form and unmarshalled as the
     * object itself.
     */
    public static SerializableObject newSerializableObject(Object object) {
        return new SerializableObject(object);
    }

    /**
     * Wraps an exception so it can be returned as a marshalled result.
     */
    public static SerializableObject newThrowableObject(Throwable e) {
        return new SerializableObject(e);
    }

    /**
     * Turns call parameters into an argument array: a data object gives its data, an array is
     * taken as it is, null gives no arguments and any other object is the single argument.
     */
    public static Object[] convertArgumentsToArray(Object params) {
        if (params == null)
            return new Object[0];
        if (params instanceof Object[])
            return (Object[]) params;
        if (params instanceof DataObject)
            return ((DataObject) params).getData();
        return new Object[] { params };
    }

    /**
     * Creates the node of any object: marshalled objects write themselves, Java values are
     * written as the value objects they map to, other serializable objects in serialized form.
     * An object already written to the table is written as a reference.
     */
    public static Node marshall(Object object, Document doc, InstanceTable table) throws MarshallingException {
        if (object == null)
            return doc.createElement(NULL);
        if (table != null) {
            Element node = table.getNode(object);
            if (node != null) {
                Element ref = doc.createElement(REF);
                ref.setAttribute(IDREF, table.getId(node));
                return ref;
            }
        }
        Object m = object instanceof Marshalled ? object : JavaMapper.mapFromJava(object);
        if (m instanceof Marshalled)
            return ((Marshalled) m).marshall(doc, table);
        if (object instanceof Serializable)
            return newSerializableObject(object).marshall(doc, table);
        throw new MarshallingException("Cannot marshall " + object.getClass().getName());
    }

    public static void marshallToStream(Object object, OutputStream out, String encoding) throws MarshallingException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(marshall(object, doc, new InstanceTable()));
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, encoding);
            t.transform(new DOMSource(doc), new StreamResult(out));
        } catch (ParserConfigurationException e) {
            throw new MarshallingException("Cannot create the XML document", e);
        } catch (TransformerException e) {
            throw new MarshallingException("Cannot write the marshalled object", e);
        }
    }

    /**
     * Returns a stream reading the object marshalled in UTF-8.
     */
    public static InputStream createMarshallStream(Object object) throws MarshallingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        marshallToStream(object, out, "UTF-8");
        return new ByteArrayInputStream(out.toByteArray());
    }
}
