package com.ixnovia.util;

import java.util.HashMap;

/**
 * One map for the whole client, holding shared objects under their class names.
 */
public class SingletonHashMap extends HashMap {

    private static final SingletonHashMap instance = new SingletonHashMap();

    private SingletonHashMap() {
    }

    public static SingletonHashMap getInstance() {
        return instance;
    }

    public Object getObject(String key) {
        return get(key);
    }
}
