/*
 * Keeps its data in an ArrayList copied from the constructor array, and getData returns a fresh
 * array. Changes to either array therefore never reach the list, and the factory builds the object
 * straight from the unmarshalled arguments.
 */
package com.ixnovia.marshalling.objects.impl;

import com.ixnovia.marshalling.AbstractMarshalledObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A data object holding a list of objects.
 */
public class DataObjectImpl extends AbstractDataObject {

    static final long serialVersionUID = 1001L;

    private final List data;

    public DataObjectImpl(Object[] data) {
        // Arrays.asList has a fixed size, so copying it into an ArrayList lets addObject grow the
        // data.
        this.data = new ArrayList(Arrays.asList(data));
    }

    public Object[] getData() {
        return data.toArray();
    }

    public void addObject(Object object) {
        data.add(object);
    }

    public Object setObject(int index, Object object) {
        // List.set throws IndexOutOfBoundsException for an index outside 0 to size minus 1 and
        // returns the replaced object.
        return data.set(index, object);
    }

    public boolean equals(Object obj) {
        return obj instanceof DataObjectImpl && data.equals(((DataObjectImpl) obj).data);
    }

    public int hashCode() {
        return data.hashCode();
    }

    public String toString() {
        return data.toString();
    }

    public Class getObjectFactoryClass() {
        return Factory.class;
    }

    public static final class Factory extends AbstractMarshalledObject.Factory {
        public Object newObject(String className, Object[] args) {
            // The arguments are exactly the marshalled data in order, so the data constructor
            // rebuilds the object in one step.
            return new DataObjectImpl(args);
        }

        public String getDefaultClass() {
            return DataObjectImpl.class.getName();
        }
    }
}
