/*
 * Wraps one integer, double, date or null so it can be marshalled as a type tag followed by its
 * text, and rebuilds it through the nested factory. Equality and hash code follow the wrapped
 * value, so two wrappers of equal values work as the same map key.
 */
package com.ixnovia.marshalling.objects.impl;

import com.ixnovia.marshalling.AbstractMarshalledObject;
import com.ixnovia.marshalling.InstanceTable;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * A marshallable integer, double, date or null.
 */
public class ValueObject extends AbstractMarshalledObject {

    static final long serialVersionUID = 1001L;

    /**
     * Tags written before the value text. The factory compares args[0] against them to choose how
     * to parse args[1].
     */
    private static final String INTEGER = "integer";
    private static final String DOUBLE = "double";
    private static final String DATE = "date";

    private final Object value;

    /**
     * @param value an Integer, a Double, a Date or null
     */
    public ValueObject(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ValueObject))
            return false;
        Object other = ((ValueObject) obj).value;
        return value == null ? other == null : value.equals(other);
    }

    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    /**
     * Writes the type and the value; null writes nothing.
     */
    protected void marshallContent(Element parent, InstanceTable table) {
        // A value that is not an Integer, Double or Date, null included, appends nothing. The
        // factory turns an empty argument array back into a null value.
        if (value instanceof Integer) {
            appendValue(parent, INTEGER);
            appendValue(parent, value.toString());
        } else if (value instanceof Double) {
            appendValue(parent, DOUBLE);
            appendValue(parent, value.toString());
        } else if (value instanceof Date) {
            appendValue(parent, DATE);
            // Dates are written as epoch milliseconds: a Date of 1500 ms writes "date" and then
            // "1500".
            appendValue(parent, String.valueOf(((Date) value).getTime()));
        }
    }

    public Class getObjectFactoryClass() {
        return Factory.class;
    }

    public static final class Factory extends AbstractMarshalledObject.Factory {
        public Object newObject(String className, Object[] args) {
            if (args.length == 0)
                return new ValueObject(null);
            String type = (String) args[0];
            String text = (String) args[1];
            if (INTEGER.equals(type))
                return new ValueObject(Integer.valueOf(text));
            if (DOUBLE.equals(type))
                return new ValueObject(Double.valueOf(text));
            // Any tag other than integer or double falls through to the date parse, so an unknown
            // tag with non-numeric text throws NumberFormatException.
            return new ValueObject(new Date(Long.parseLong(text)));
        }

        public String getDefaultClass() {
            return ValueObject.class.getName();
        }
    }
}
