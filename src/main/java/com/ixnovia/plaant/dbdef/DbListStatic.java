/*
 * Keeps a fixed list of ListValue items, each a label key and a database value, added through add,
 * and returns per-locale copies whose labels are translated through a named resource bundle and
 * optionally sorted. The bundle is loaded through PlaantResourceBundleHolder with the DbBundles
 * given to setDbBundles, so translation uses whatever bundle name and DbBundles are set when
 * getLocalizedList runs.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.PlaantResourceBundleHolder;
import com.ixnovia.util.ResourceBundleHelper;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Static list of values, localized through a resource bundle.
 */
public class DbListStatic implements Serializable, DbListI {
    private String listName;
	private String bundleName;
	private boolean alphabetize = false;
	/**
	 * Protected so subclasses can fill or read the items directly; null until the first add or
	 * getOriginalList.
	 */
	protected List items;
	private transient ResourceBundle bundle;
	private transient DbBundles dbBundles;
	
    public DbListStatic(String name, String bundle) {
        listName = name;
		bundleName = bundle;
    }
	
	public void add(String name, String dbValue) {
		if (items == null) {
			items = new ArrayList();
		}
		items.add(new ListValue(name, dbValue));
	}
	
	public void setDbBundles(DbBundles dbBundles) {
		this.dbBundles = dbBundles;
	}

	public void setBundle(String bundleName) {
		this.bundleName = bundleName;
	}

	public String getName() {
        return listName;
    }

    public void setName(String nm) {
        listName = nm;
    }

    public boolean isAlphabetize() {
        return alphabetize;
    }

	public String getBundleName() {
		return bundleName;
	}

	public void setAlphabetize(boolean alphabetize) {
        this.alphabetize = alphabetize;
    }
	
	/**
	 * Returns the live list; edits made through it change what getLocalizedList returns.
	 */
	public List getOriginalList() {
		if (items == null) {
			items = new ArrayList();
		}
		return items; 
	}

    /**
     * Unlike DbList, the bundle is fetched again on every call instead of being cached per locale.
     */
    public List getLocalizedList(Locale loc) {
		if (items == null) {
			return null;
		}
		List result = new ArrayList();
		Iterator it = items.iterator();
		if (bundleName != null) {
			bundle = PlaantResourceBundleHolder.getBundle(bundleName, loc, true, dbBundles);
		}
		while (it.hasNext()) {
			ListValue val = (ListValue) it.next();
			if (bundle == null) {
				result.add(new ListValue(val.getName(), val.getDbValue()));
			} else {
				result.add(new ListValue(ResourceBundleHelper.getString(bundle, val.getName()), val.getDbValue()));
			}
		}

        // Sorting runs after translation, so entries are ordered by their translated labels in the
        // given locale.
        if (isAlphabetize()) {
            result = alphabetizeList(result, loc);
        }
		return result;
    }

    /**
     * Bubble sort in place on the copied result: adjacent entries whose labels the collator ranks
     * out of order are swapped, and sweeps repeat until one makes no swap. Example: C, B, A
     * becomes B, A, C after the first sweep, A, B, C after the second, and the third finds nothing
     * to swap.
     */
    private List alphabetizeList(List nonAlph, Locale loc) {
        Collator myCollator =
            Collator.getInstance(loc);

        boolean isSorted = false;
        int le = nonAlph.size();
        String val1Str;
        String val2Str;
        ListValue val1,val2;
        while (!isSorted) {
            isSorted = true;
            for (int i = 0; i < le-1; i++) {
                val1 = (ListValue) nonAlph.get(i);
                val2 = (ListValue) nonAlph.get(i+1);
                val1Str = val1.getName();
                val2Str = val2.getName();
                int cmpResult = myCollator.compare(val1Str, val2Str);
                if (cmpResult > 0) {
                    nonAlph.set(i, val2);
                    nonAlph.set(i+1, val1);
                    isSorted = false;
                }
            }
        }
        return nonAlph;
    }
}
