/*
 * Builds, at construction, a list of ListValue entries from the roles of the current repository
 * security session, using each role name as both label and value. getLocalizedList returns a copy
 * of that list, sorted by the locale's collator when alphabetize is set; labels are not
 * translated, so the bundle name and DbBundles are only stored. Roles are read once, so a role
 * added later shows only in a new instance.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.repository.RepositoryController;
import com.ixnovia.security.Role;
import com.ixnovia.security.SecuritySession;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List of the roles known to the current security session.
 */
public class DbListRoles implements Serializable, DbListI {

    private String listName;
    private boolean alphabetize = false;
    private List items = null;
	private String bundleName;
	private transient DbBundles dbBundles;
	
    /**
     * Must run while RepositoryController has a current session, since the roles are read here.
     */
    public DbListRoles() {
		setRolesList();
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

    public void setAlphabetize(boolean alphabetize) {
        this.alphabetize = alphabetize;
    }

    private void setRolesList() {
		items = new ArrayList();
		SecuritySession session = RepositoryController.getCurrentSession();
		Role[] roles = session.getRoleFactory().getRoles();

		// A null role array leaves an empty list, not null, so getLocalizedList then returns an
		// empty list.
		if (roles == null) {
			return;
		}

		for (int i = 0; i < roles.length; i++) {
			String roleName = roles[i].getName();
			items.add(new ListValue(roleName, roleName));
		}
	}

    public List getLocalizedList(Locale loc) {
		if (items == null) {
			return null;
		}
		// Copies the list so sorting reorders only the copy; the ListValue entries themselves are
		// shared.
		List result = new ArrayList(items);
        if (isAlphabetize()) {
            result = alphabetizeList(result, loc);
        }
		return result;
    }

    /**
     * Bubble sort in place by label: sweeps repeat, swapping adjacent entries the collator ranks
     * out of order, until a sweep makes no swap. Example: B, A, C becomes A, B, C in the first
     * sweep and the second sweep confirms it. Equal labels are never swapped, so their order is
     * kept.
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
