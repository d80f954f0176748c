package com.ixnovia.marshalling.objects;

import com.ixnovia.marshalling.MarshallingException;

/**
 * A marshallable structure holding an ordered list of objects.
 */
public interface DataObject extends Visitable {

    Object[] getData();

    /**
     * Replaces the object whose metadata annotation has the given location. The new object gets
     * the annotation of the replaced one.
     *
     * @throws MarshallingException when no object has that location
     */
    void setObject(String location, Object object) throws MarshallingException;
}
