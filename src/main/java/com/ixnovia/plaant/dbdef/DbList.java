/*
 * Keeps a named list of ListValue items, each a label key with its database value, and produces
 * copies whose labels are translated through a resource bundle. Items come in through add;
 * getLocalizedList builds a new list on each call, loading the bundle by name through
 * PlaantResourceBundleHolder with the DbBundles set beforehand and keeping it for the last locale
 * used.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.PlaantResourceBundleHolder;
import com.ixnovia.util.ResourceBundleHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/***
 *  A named list of ListValue items, localized through a resource bundle.
 */
public class DbList implements Serializable {
    private String listName;
    private String ejbHomeName;
    
	private String bundleName; // stores its name, not the instance (for serializability)
	private List items;
	/**
	 * Transient cache of the bundle and the locale it was loaded for; after deserialization both
	 * are null and the next getLocalizedList reloads.
	 */
	private transient ResourceBundle bundle;
	private transient Locale bundleLocale;
	private transient DbBundles dbBundles;
	
    public DbList(String name, String home, String bundle) {
        listName = name;
        this.ejbHomeName = home;
		this.bundleName = bundle;
    }
	
	/**
	 * Items are created lazily, so a list that never had add called holds null.
	 */
	public void add(String name, String dbValue) {
		if (items == null) {
			items = new ArrayList();
		}
		items.add(new ListValue(name, dbValue));
	}
	
	public void setDbBundles(DbBundles dbBundles) {
		this.dbBundles = dbBundles;
	}
    
    public String getName() {
        return listName;
    }
    public void setName(String nm) {
        listName = nm;
    }
    
	/**
	 * Returns the live internal list, creating it if needed; changes to it change this DbList.
	 */
	public List getOriginalList() {
		if (items == null) {
			items = new ArrayList();
		}
		return items; 
	}

    /**
     * Returns null rather than an empty list when items was never created.
     */
    public List getLocalizedList(Locale loc) {
		if (items == null) {
			return null;
		}
		List result = new ArrayList();
		Iterator it = items.iterator();
		// The bundle is kept for the last locale requested and reloaded when another locale is passed.
		if ((bundleName != null) && ((bundle == null) || (loc == null ? bundleLocale != null : !loc.equals(bundleLocale)))) {
			bundle = PlaantResourceBundleHolder.getBundle(bundleName, loc, true, dbBundles);
			bundleLocale = loc;
		}
		while (it.hasNext()) {
			ListValue val = (ListValue) it.next();
			// With no bundle, labels are copied untranslated; each result entry is a new
			// ListValue, so callers cannot alter the stored items through it.
			if (bundle == null) {
				result.add(new ListValue(val.getName(), val.getDbValue()));
			} else {
				String str = ResourceBundleHelper.getString(bundle, val.getName());
				result.add(new ListValue(str, val.getDbValue()));
			}
		}
		return result;
    }
}
