/*
 * Keeps record connectors in a HashMap keyed by PlaantUniqueKey, so a lookup relies on that key's
 * equals and hashCode; each method locks the cache object, so threads can share one instance.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Client-side cache of the record connectors already read, keyed by their primary key.
 */
public class RecordConnectorCache {

    private Map cache = new HashMap();

    public synchronized RecordConnector get(PlaantUniqueKey key) {
        return (RecordConnector) cache.get(key);
    }

    public synchronized void put(PlaantUniqueKey key, RecordConnector rc) {
        cache.put(key, rc);
    }

    public synchronized void remove(PlaantUniqueKey key) {
        cache.remove(key);
    }

    public synchronized void clear() {
        cache.clear();
    }
}
