package com.ixnovia.util.collection;

import java.util.Iterator;
import java.util.Set;

/**
 * A map holding any number of values per key, in the order they were put.
 */
public interface MultiMap {

    void put(Object key, Object value);

    /**
     * @return the values of the key in the order put; empty for an unknown key.
     */
    Iterator keyIterator(Object key);

    boolean containsKey(Object key);

    Set keySet();
}
