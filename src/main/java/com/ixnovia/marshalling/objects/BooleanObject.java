/*
 * Wraps a boolean and writes it as the text "true" or "false"; its Factory reads that text back
 * through Boolean.valueOf.
 */
package com.ixnovia.marshalling.objects;

import com.ixnovia.marshalling.AbstractMarshalledObject;
import com.ixnovia.marshalling.InstanceTable;

import org.w3c.dom.Element;

/**
 * A marshallable boolean.
 */
public class BooleanObject extends AbstractMarshalledObject {

    static final long serialVersionUID = 1001L;

    private final boolean value;

    public BooleanObject(boolean value) {
        this.value = value;
    }

    public boolean getBoolean() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }

    public boolean equals(Object obj) {
        return obj instanceof BooleanObject && ((BooleanObject) obj).value == value;
    }

    public int hashCode() {
        // Equality goes by the value alone, so 1 for true and 0 for false keeps this hash
        // consistent with equals.
        return value ? 1 : 0;
    }

    protected void marshallContent(Element parent, InstanceTable table) {
        appendValue(parent, String.valueOf(value));
    }

    public Class getObjectFactoryClass() {
        return Factory.class;
    }

    public static final class Factory extends AbstractMarshalledObject.Factory {
        public Object newObject(String className, Object[] args) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other text, null
            // included, gives false.
            return new BooleanObject(Boolean.valueOf((String) args[0]).booleanValue());
        }

        public String getDefaultClass() {
            return BooleanObject.class.getName();
        }
    }
}
