/*
 * Bounded cache that spreads keys over a fixed number of fragments by hash and keeps each fragment
 * as a small array ordered from most to least recently used. A get, or a put of a present key,
 * moves its entry to the front. A put of a new key overwrites the last slot, which is either empty
 * or holds the fragment's least recently used entry, and moves it to the front. Subclasses can
 * change key hashing and equality through keyHashCode and keyEquals, which the fragments call back
 * through the arbiter argument.
 */
package com.ixnovia.exchange;

public class LastUsedCache<K, V> {

    private static class Entry<K, V> {

        private K key;
        private V value;

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(key);
            sb.append(" => ");
            sb.append(value);
            return sb.toString();
        }
    }

    private static class EntryCache<K, V> {

        /**
         * Occupied slots always form a prefix of the array, because new entries are written to the
         * last slot and then rotated to index 0.
         */
        private Entry<K, V>[] entries;

        public EntryCache(int fragmentsize) {
            this.entries = (Entry<K, V>[]) new Entry[fragmentsize];
        }

        public void clear() {
            for (int i = 0; i < entries.length; i++) {
                entries[i] = null;
            }
        }

        /**
         * Stops at the first null slot because no entry follows an empty one; returns -1 when the
         * key is absent.
         */
        private int getIndex(LastUsedCache<K, V> arbiter, K key) {
            for (int i = 0; i < entries.length; i++) {
                Entry<K, V> entry = entries[i];
                if (entry == null) {
                    break;
                } else {
                    if (arbiter.keyEquals(entry.key, key)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Rotates the entry at index into slot 0 and shifts slots 0 to index-1 down by one, so the
         * rest keep their recency order.
         */
        private void moveUp(int index) {
            for (int i = index; i > 0; i--) {
                Entry<K, V> pom = entries[i-1];
                entries[i-1] = entries[i];
                entries[i] = pom;
            }
        }

		/**
		 * Unlike get, this lookup leaves the order unchanged.
		 */
		public boolean containts(LastUsedCache<K, V> arbiter, K key) {
			return getIndex(arbiter, key) >= 0;
		}

        public V get(LastUsedCache<K, V> arbiter, K key) {
            int index = getIndex(arbiter, key);
            if (index < 0) {
                return null;
            }
            Entry<K, V> entry = entries[index];
            moveUp(index);
            return entry.value;
        }

        public V put(LastUsedCache<K, V> arbiter, K key, V value) {
            V old = null;
            int index = getIndex(arbiter, key);
            Entry<K, V> entry;
            if (index < 0) {
                // not found: reuse the least recently used slot
                index = entries.length - 1;
                // When the fragment is full, the evicted Entry object itself takes the new key and
                // value, and null is returned rather than its old value.
                entry = entries[index];
                if (entry == null) {
                    entry = new Entry<K, V>();
                    entries[index] = entry;
                }
                entry.key = key;
            } else {
                entry = entries[index];
                old = entry.value;
            }
            entry.value = value;
            moveUp(index);
            return old;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < entries.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(entries[i]);
            }
            return sb.toString();
        }
    }

	private final boolean synchronize;
    private final EntryCache<K, V>[] caches;

	public LastUsedCache() {
		this( 256, 16, false );
	}

    /**
     * Counts below 1 are raised to 1; capacity is fragments times fragmentsize, so the no-argument
     * constructor holds up to 4096 entries.
     */
    public LastUsedCache(int fragments, int fragmentsize, boolean threadSafe) {
        if (fragments < 1) {
            fragments = 1;
        }
		if (fragmentsize < 1) {
			fragmentsize = 1;
		}
		this.synchronize = threadSafe;
		this.caches = (EntryCache<K, V>[]) new EntryCache[fragments];
        for (int i = 0; i < fragments; i++) {
            caches[i] = new EntryCache<K, V>(fragmentsize);
        }
    }

	// -------------------------------- HashCode Equals --------------------------------

	protected int keyHashCode(K key) {
		return (key == null) ? 0 : key.hashCode();
	}

	protected boolean keyEquals(K key1, K key2) {
		return (key1 == null) ? (key2 == null) : key1.equals(key2);
	}

    private EntryCache<K, V> getCacheFor(K key) {
        // Java's % keeps the sign of the hash, so Math.abs maps it into range; for example hash -7
        // with 4 fragments gives -3 and fragment 3. A null key hashes to 0 and lands in fragment
        // 0.
        int idx = Math.abs(keyHashCode(key) % caches.length);
        return caches[idx];
    }
    
    private void clearInternal() {
        for (int i = 0; i < caches.length; i++ ) {
            caches[i].clear();
        }
    }

	private V getInternal(K key) {
        EntryCache<K, V> cache = getCacheFor(key);
        return cache.get(this, key);
	}

	private V putInternal(K key, V value) {
        EntryCache<K, V> cache = getCacheFor(key);
        return cache.put(this, key, value);
	}

	public boolean containts(K key) {
		if (synchronize) {
			synchronized (this) {
				return getCacheFor(key).containts(this, key);
			}
		}
		EntryCache<K, V> cache = getCacheFor(key);
		return cache.containts(this, key);
	}

    public void clear() {
		if (synchronize) {
			synchronized (this) {
				clearInternal();
			}
		} else {
			clearInternal();
		}
    }

    public V get(K key) {
		if (synchronize) {
			synchronized (this) {
				return getInternal(key);
			}
		}
		return getInternal(key);
    }

    public synchronized V put(K key, V value) {
		if (synchronize) {
			synchronized (this) {
				return putInternal(key, value);
			}
		}
		return putInternal(key, value);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append(":\n");
        for (int i = 0; i < caches.length; i++) {
            sb.append("  ");
            sb.append(caches[i].toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * With 2 fragments of 2 slots and String hash codes 49, 50 and 51, "1" and "3" share fragment
     * 1 and "2" takes fragment 0. After the clear, "4" and "6" fill fragment 0, the first null key
     * evicts "4", and the second null put finds that entry and replaces 7 with 8.
     */
    public static void main(String[] args) {
		LastUsedCache<String,Integer> cache = new LastUsedCache<String,Integer>(2, 2, false);
        cache.put("1", new Integer(1));
        System.out.println(cache);
        cache.put("2", new Integer(2));
        System.out.println(cache);
        cache.put("3", new Integer(3));
        System.out.println(cache);
        cache.get("1");
        System.out.println(cache);
        cache.clear();
        System.out.println(cache);
        cache.put("4", new Integer(4));
        System.out.println(cache);
        cache.put("5", new Integer(5));
        System.out.println(cache);
        cache.put("6", new Integer(6));
        System.out.println(cache);
        cache.put(null, new Integer(7));
        System.out.println(cache);
        cache.put(null, new Integer(8));
        System.out.println(cache);
    }
}
