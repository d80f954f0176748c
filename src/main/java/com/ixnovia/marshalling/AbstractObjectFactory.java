package com.ixnovia.marshalling;

/**
 * Rebuilds marshalled objects. An unmarshaller creates the factory named in the element, then
 * calls newObject with the element's class and its unmarshalled content.
 */
public abstract class AbstractObjectFactory {

    /**
     * Creates the object.
     *
     * @param className the class named in the element, or the default class
     * @param args the unmarshalled content of the element, in document order
     */
    public abstract Object newObject(String className, Object[] args) throws MarshallingException;

    /**
     * The class to create when the element names none.
     */
    public abstract String getDefaultClass();
}
