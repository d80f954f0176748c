package com.ixnovia.marshalling;

import java.util.IdentityHashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Keeps the nodes already written for objects during one marshalling, so an object met again is
 * written as a reference to its first node. Objects are told apart by identity.
 */
public class InstanceTable {

    private final Map nodes = new IdentityHashMap();

    private int nextId;

    public void putNode(Object object, Element node) {
        nodes.put(object, node);
    }

    public Element getNode(Object object) {
        return (Element) nodes.get(object);
    }

    /**
     * Returns the id of the node, giving it one the first time.
     */
    public String getId(Element node) {
        if (!node.hasAttribute(MarshallingUtils.ID))
            node.setAttribute(MarshallingUtils.ID, String.valueOf(nextId++));
        return node.getAttribute(MarshallingUtils.ID);
    }
}
