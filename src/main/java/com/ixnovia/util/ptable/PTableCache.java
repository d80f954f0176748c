package com.ixnovia.util.ptable;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A key/value map holding at most the configured number of entries in memory; the entries put
 * earliest spill to its PTable on disk when more come, and come back to memory when asked for.
 * An entry is kept either in memory or on disk, never in both, so a value changed in memory is
 * written out when it spills. Keys and values must be serializable.
 */
public class PTableCache {

    private final PTable ptable;
    private final DefaultTrigger trigger;
    private final int cacheSize;
    private final Map memory;

    public PTableCache(PTableCacheConfig config) {
        try {
            this.ptable = new PTable(config.createFile());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        this.trigger = config.getTrigger();
        this.cacheSize = config.getCacheSize();
        this.memory = new LinkedHashMap() {
            protected boolean removeEldestEntry(Map.Entry eldest) {
                if (size() <= cacheSize) {
                    return false;
                }
                spill(eldest.getKey(), eldest.getValue());
                return true;
            }
        };
    }

    public synchronized void put(Object key, Object value) {
        if (trigger != null) {
            value = trigger.entryPut(ptable, key, value);
        }
        try {
            if (!memory.containsKey(key)) {
                ptable.remove(key);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        memory.put(key, value);
    }

    /** @return the value of the key, or null. */
    public synchronized Object get(Object key) {
        if (memory.containsKey(key)) {
            return memory.get(key);
        }
        Entry entry;
        try {
            entry = ptable.take(key);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (entry == null) {
            return null;
        }
        memory.put(entry.getKey(), entry.getValue());
        return entry.getValue();
    }

    public synchronized boolean containsKey(Object key) {
        if (memory.containsKey(key)) {
            return true;
        }
        try {
            return ptable.containsKey(key);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized void remove(Object key) {
        if (memory.containsKey(key)) {
            memory.remove(key);
            return;
        }
        try {
            ptable.remove(key);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** @return the number of entries, in memory and on disk. */
    public synchronized long size() {
        return memory.size() + ptable.size();
    }

    /**
     * Writes the entries held in memory to the table and gives the table, which then holds them
     * all.
     */
    public synchronized PTable getPtable() {
        for (Iterator it = memory.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            spill(e.getKey(), e.getValue());
        }
        memory.clear();
        return ptable;
    }

    /** Drops the entries and deletes the table's file. */
    public synchronized void close() {
        memory.clear();
        try {
            ptable.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void spill(Object key, Object value) {
        try {
            ptable.put(key, value);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
