package com.ixnovia.util.ptable;

/**
 * A key and its value, as read from a PTable.
 */
public class Entry {

    private final Object key;
    private final Object value;

    public Entry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
