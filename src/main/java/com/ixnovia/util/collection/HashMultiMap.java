/*
 * Multi-valued map that keeps a list of values per key in the order they were put, creating the
 * list on the first put for that key.
 */
package com.ixnovia.util.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * MultiMap on a HashMap of value lists.
 */
public class HashMultiMap implements MultiMap {

    private final Map map = new HashMap();

    public HashMultiMap() {
    }

    public void put(Object key, Object value) {
        List values = (List) map.get(key);
        // A key enters the map only with its first value.
        if (values == null) {
            values = new ArrayList();
            map.put(key, values);
        }
        values.add(value);
    }

    public Iterator keyIterator(Object key) {
        List values = (List) map.get(key);
        if (values == null) {
            // An unknown key gives an empty iterator rather than null.
            return Collections.EMPTY_LIST.iterator();
        }
        return values.iterator();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    /**
     * The backing HashMap's live key view.
     */
    public Set keySet() {
        return map.keySet();
    }
}
