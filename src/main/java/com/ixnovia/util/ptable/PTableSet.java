package com.ixnovia.util.ptable;

/**
 * A set of keys kept like the keys of a PTableCache: the latest in memory, the rest on disk.
 */
public class PTableSet {

    private final PTableCache cache;

    public PTableSet(PTableCacheConfig config) {
        this.cache = new PTableCache(config);
    }

    public void add(Object key) {
        cache.put(key, Boolean.TRUE);
    }

    public boolean contains(Object key) {
        return cache.containsKey(key);
    }

    /** Drops the keys and deletes the file. */
    public void close() {
        cache.close();
    }
}
