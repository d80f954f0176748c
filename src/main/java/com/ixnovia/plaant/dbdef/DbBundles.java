/*
 * Maps bundle names to ApplicationResourceBundle objects: addBundle replaces any bundle under the
 * same name, getBundle returns null for an unknown name, and removeAll empties the map.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.ApplicationResourceBundle;

import java.util.HashMap;

/**
 * Localized bundles from database.
 */
public class DbBundles {

    private HashMap dbBundles = new HashMap();

    public DbBundles() {
    }

    public void addBundle(String bundleName, ApplicationResourceBundle bundle) {
	dbBundles.put(bundleName, bundle);
    }

    public ApplicationResourceBundle getBundle(String bundleName) {
	Object bundle = dbBundles.get(bundleName);
	if (bundle != null) {
	    return (ApplicationResourceBundle) bundle;
	}
	return null;
    }

    public void removeAll() {
	dbBundles.clear();
    }

}
