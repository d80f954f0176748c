package com.ixnovia.marshalling.objects;

/**
 * An object that can convert values to its own type.
 */
public interface Castable {

    /**
     * Converts the value to the type of this object.
     */
    Object cast(Object o) throws ClassCastException;

    /**
     * Stores this object, converted to castClass, at the index of the array.
     */
    void insertToArray(Object array, int index, Class castClass) throws ClassCastException;
}
