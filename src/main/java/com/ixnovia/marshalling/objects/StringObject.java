/*
 * Wraps a string that may be null, marshals it as a single value and compares by content; its
 * Factory only names the default class and inherits newObject.
 */
package com.ixnovia.marshalling.objects;

import com.ixnovia.marshalling.AbstractMarshalledObject;
import com.ixnovia.marshalling.InstanceTable;

import org.w3c.dom.Element;

/**
 * A marshallable string. toString returns the string.
 */
public class StringObject extends AbstractMarshalledObject {

    static final long serialVersionUID = 1001L;

    private final String value;

    public StringObject(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof StringObject))
            return false;
        String other = ((StringObject) obj).value;
        // Two objects that both hold null are equal; the value itself is never dereferenced when
        // it is null.
        return value == null ? other == null : value.equals(other);
    }

    public int hashCode() {
        // Null maps to 0, so two equal objects holding null share a hash.
        return value == null ? 0 : value.hashCode();
    }

    protected void marshallContent(Element parent, InstanceTable table) {
        appendValue(parent, value);
    }

    public Class getObjectFactoryClass() {
        return Factory.class;
    }

    public static final class Factory extends AbstractMarshalledObject.Factory {
        public String getDefaultClass() {
            return StringObject.class.getName();
        }
    }
}
