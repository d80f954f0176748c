/*
 * Maps UniqueKeys to values by content, wrapping each key in a HashCodeEqualsArbiter. put stores a
 * fresh wrapper, while get, remove and containsKey reuse one wrapper per thread.
 */
package com.ixnovia.plaant.sync;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class UniqueKeyMap<V> {

    private HashMap<HashCodeEqualsArbiter, V> map;

    // reusable per-thread wrapper for lookups, avoids allocating one per query
    private static ThreadLocal<HashCodeEqualsArbiter> query = new ThreadLocal<HashCodeEqualsArbiter>() {

        protected HashCodeEqualsArbiter initialValue() {
            return new HashCodeEqualsArbiter(null);
        }
    };

    {
        map = new HashMap<HashCodeEqualsArbiter, V>();
    }

    /**
     * Returns this thread's shared wrapper, repointed at key. Use it for a single lookup and never
     * store it, because the next query on the same thread rewrites it.
     */
    private static HashCodeEqualsArbiter getQueryKey(UniqueKey key) {
        HashCodeEqualsArbiter hashCodeEqualsArbiter = query.get();
        hashCodeEqualsArbiter.setKey(key);
        return hashCodeEqualsArbiter;
    }

    public V put(UniqueKey key, V value) {
        // A new wrapper is needed here because the map keeps it as the entry's key.
        return map.put(new HashCodeEqualsArbiter(key), value);
    }

    public V get(UniqueKey key) {
        final HashCodeEqualsArbiter queryKey = getQueryKey(key);
        return map.get(queryKey);
    }

    public V remove(UniqueKey key) {
        final HashCodeEqualsArbiter queryKey = getQueryKey(key);
        return map.remove(queryKey);
    }

    public boolean containsKey(UniqueKey key) {
        final HashCodeEqualsArbiter queryKey = getQueryKey(key);
        return map.containsKey(queryKey);
    }

    public void clear() {
        map.clear();
    }

    public Collection<V> values() {
        return map.values();
    }

    public Set<HashCodeEqualsArbiter> keys() {
        return map.keySet();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }
}
