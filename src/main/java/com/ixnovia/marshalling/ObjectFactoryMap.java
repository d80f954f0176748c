package com.ixnovia.marshalling;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Registry of the classes that are used internally (for example inside scripts) and have no
 * factory, so their objects are never marshalled.
 */
public class ObjectFactoryMap {

    private static final ObjectFactoryMap instance = new ObjectFactoryMap();

    private final Set internals = Collections.synchronizedSet(new HashSet());

    private ObjectFactoryMap() {
    }

    public static ObjectFactoryMap getInstance() {
        return instance;
    }

    public void addInternal(Class cls) {
        internals.add(cls);
    }

    public boolean isInternal(Class cls) {
        return internals.contains(cls);
    }
}
