/*
 * Tests PTableCache by filling it with three times its configured cache size and checking that
 * every entry can still be read, replaced, removed and iterated. setUp builds a fresh cache for
 * each test from a config with a fixed relative name, and tearDown closes it.
 * valueChangedInMemorySurvivesSpilling checks that a value changed through the object returned by
 * get is the state read back after many later puts. triggerSeesEveryPut uses its own cache with a
 * trigger set in its config.
 */
package com.ixnovia.util.ptable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixnovia.plaant.sync.impl.xml.LastClusterTrigger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PTableCacheTest {

    private PTableCacheConfig config;
    private PTableCache cache;
    private int count;

    @Before
    public void setUp() {
        config = new PTableCacheConfig().setRelName("test-cache.ptable");
        cache = new PTableCache(config);
        // The multiple of three makes the tests write well past the configured size: a cache size
        // of 100 would give 300 keys.
        count = config.getCacheSize() * 3;
    }

    @After
    public void tearDown() {
        // Every test opens its cache on the same relative name, so each one is closed here before
        // the next setUp opens another.
        cache.close();
    }

    @Test
    public void keepsMoreEntriesThanItsMemoryBound() {
        for (int i = 0; i < count; i++) {
            // Each key is a new Integer instance, so the later lookups depend on equals and
            // hashCode rather than on identity.
            cache.put(new Integer(i), "v" + i);
        }
        assertEquals(count, cache.size());
        for (int i = 0; i < count; i++) {
            assertTrue(cache.containsKey(new Integer(i)));
            assertEquals("v" + i, cache.get(new Integer(i)));
        }
        // Checked again after the reads, so reading neither drops entries nor adds any.
        assertEquals(count, cache.size());
        // The key count is one past the last key put, so it was never stored and must give null.
        assertNull(cache.get(new Integer(count)));
    }

    @Test
    public void replacesAndRemovesSpilledEntries() {
        for (int i = 0; i < count; i++) {
            cache.put(new Integer(i), "v" + i);
        }
        cache.put(new Integer(0), "new");
        cache.remove(new Integer(1));
        // Replacing key 0 keeps the size at count and removing key 1 brings it to count - 1.
        assertEquals(count - 1, cache.size());
        assertEquals("new", cache.get(new Integer(0)));
        assertFalse(cache.containsKey(new Integer(1)));
        assertNull(cache.get(new Integer(1)));
    }

    @Test
    public void valueChangedInMemorySurvivesSpilling() {
        StringBuffer value = new StringBuffer("a");
        cache.put("key", value);
        ((StringBuffer) cache.get("key")).append("b");
        for (int i = 0; i < count; i++) {
            cache.put(new Integer(i), "v" + i);
        }
        // The expected "ab" includes the append made after put, so the cache must return the
        // changed object's state, not a copy taken when put was called.
        assertEquals("ab", cache.get("key").toString());
    }

    @Test
    public void tableGivesEveryEntryOnce() throws Exception {
        for (int i = 0; i < count; i++) {
            cache.put(new Integer(i), "v" + i);
        }
        Set keys = new HashSet();
        for (Iterator it = cache.getPtable().entryIterator(); it.hasNext();) {
            Entry e = (Entry) it.next();
            assertEquals("v" + e.getKey(), e.getValue());
            // HashSet.add returns false for a key it already holds, so any key the iterator gives
            // twice fails here; the size check after the loop catches keys it never gives.
            assertTrue(keys.add(e.getKey()));
        }
        assertEquals(count, keys.size());
    }

    @Test
    public void triggerSeesEveryPut() {
        LastClusterTrigger trigger = new LastClusterTrigger();
        // A different relative name keeps this cache apart from the one setUp made, and tearDown
        // does not close it, so it is closed in the finally block.
        PTableCache clusters = new PTableCache(new PTableCacheConfig().setRelName("test-clusters.ptable").setTrigger(trigger));
        try {
            clusters.put(new Integer(1), new Integer(4));
            clusters.put(new Integer(2), new Integer(2));
            // The expected 4 is the value of the first put, not of the later put of 2, so the
            // trigger's result is more than the last value it was given.
            assertEquals(4, trigger.getLastCluster());
        } finally {
            clusters.close();
        }
    }
}
