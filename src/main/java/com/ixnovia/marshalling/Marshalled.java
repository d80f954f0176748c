package com.ixnovia.marshalling;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An object that writes itself as an XML element. The element names, in its "factory"
 * attribute, the {@link AbstractObjectFactory} that rebuilds the object when it is unmarshalled.
 */
public interface Marshalled {

    /**
     * Creates the node of this object in doc. The node is registered in the table, when one is
     * given, so later occurrences of the same object can refer to it.
     */
    Node marshall(Document doc, InstanceTable table) throws MarshallingException;

    /**
     * The factory class rebuilding objects of this class.
     */
    Class getObjectFactoryClass();
}
