/*
 * Holds an array of objects together with its element class and dimension, and turns it into XML
 * and back. marshallContent writes the element class name, then the dimension, then each element
 * in order. Factory.newObject reads its arguments in that same order to rebuild the object through
 * MarshallingUtils.newArrayObject. equals compares class identity, dimension and elements, and
 * hashCode uses only values that equals also compares.
 */
package com.ixnovia.marshalling.objects;

import com.ixnovia.marshalling.AbstractMarshalledObject;
import com.ixnovia.marshalling.InstanceTable;
import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.ObjectFactoryMap;
import com.ixnovia.marshalling.UnmarshallFactory;
import com.ixnovia.marshalling.Visitor;

import java.util.Arrays;

import org.w3c.dom.Element;

/**
 * A marshallable array with an element class and a dimension; see
 * {@link MarshallingUtils#newArrayObject(Class, int, Object[])}.
 */
public class ArrayObject extends AbstractMarshalledObject {

    static final long serialVersionUID = 1001L;

    private final Class elementClass;

    private final int dimension;

    private final Object[] elements;

    public ArrayObject(Class elementClass, int dimension, Object[] elements) {
        this.elementClass = elementClass;
        this.dimension = dimension;
        this.elements = elements;
    }

    public Object[] getElements() {
        return elements;
    }

    public Class getElementClass() {
        return elementClass;
    }

    public int getDimension() {
        return dimension;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ArrayObject))
            return false;
        ArrayObject other = (ArrayObject) obj;
        return elementClass == other.elementClass && dimension == other.dimension
            && Arrays.equals(elements, other.elements);
    }

    public int hashCode() {
        // Equal objects have the same class and arrays of the same length, so this hash agrees
        // with equals even though it ignores the element values.
        return elementClass.hashCode() + 31 * elements.length;
    }

    /**
     * Arrays of internal classes are never marshalled.
     */
    protected void marshallContent(Element parent, InstanceTable table) throws MarshallingException {
        // The check runs before anything is appended, so a refused array adds no content to the
        // parent.
        if (ObjectFactoryMap.getInstance().isInternal(elementClass))
            throw new MarshallingException("Objects of " + elementClass.getName() + " cannot be marshalled");
        // The order of these two values is a contract with Factory.newObject, which reads args[0]
        // as the class name and args[1] as the dimension.
        appendValue(parent, elementClass.getName());
        appendValue(parent, String.valueOf(dimension));
        for (int i = 0; i < elements.length; i++) {
            parent.appendChild(MarshallingUtils.marshall(elements[i], parent.getOwnerDocument(), table));
        }
    }

    public void acceptChildren(Visitor visitor, Object data) {
        acceptAll(elements, visitor, data);
    }

    public Class getObjectFactoryClass() {
        return Factory.class;
    }

    public static final class Factory extends AbstractMarshalledObject.Factory {
        public Object newObject(String className, Object[] args) throws MarshallingException {
            Class cls;
            try {
                cls = UnmarshallFactory.loadClass((String) args[0]);
            } catch (ClassNotFoundException e) {
                throw new MarshallingException("Cannot load the element class " + args[0], e);
            }
            // Everything after the two header values is an element; for example, five args give
            // three elements, copied from index 2.
            Object[] elements = new Object[args.length - 2];
            System.arraycopy(args, 2, elements, 0, elements.length);
            // The dimension comes back as text, so "2" becomes dimension 2.
            return MarshallingUtils.newArrayObject(cls, Integer.parseInt((String) args[1]), elements);
        }

        public String getDefaultClass() {
            return ArrayObject.class.getName();
        }
    }
}
