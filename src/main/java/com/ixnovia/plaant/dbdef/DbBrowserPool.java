/*
 * Keeps one DbBrowserData per project id, created on the first request for that id and never
 * removed; access is synchronized on the class, so each id gets a single instance.
 */
package com.ixnovia.plaant.dbdef;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one DbBrowserData instance per project id.
 */

public class DbBrowserPool {

    private DbBrowserPool() {
    }

    private static Map instances = new HashMap();

    public static synchronized DbBrowserData getDbBrowserData(String projectid) {
	if (!instances.containsKey(projectid)) {
	    instances.put(projectid, new DbBrowserData(projectid));
	}
	return (DbBrowserData) instances.get(projectid);
    }
}
