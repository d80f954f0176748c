/*
 * Process-wide singleton that maps Integer cache keys to primary key lists in a synchronized map,
 * so each single get, put or remove is atomic; an unknown key yields null.
 */
package com.ixnovia.plaant.ui.table.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaantPagedListCache {
	private static PlaantPagedListCache instance = new PlaantPagedListCache();
	private Map map = Collections.synchronizedMap(new HashMap());

	public static PlaantPagedListCache get() {
		return instance;
	}

	// paged list cache is just a hashmap wrapper
	private PlaantPagedListCache() {
	}

	public List getList(Integer cacheKey) {
		return (List) map.get(cacheKey);
	}

	public void putList(Integer cacheKey, List list) {
		map.put(cacheKey, list);
	}

	public void releaseList(Integer cacheKey) {
		map.remove(cacheKey);
	}
}
