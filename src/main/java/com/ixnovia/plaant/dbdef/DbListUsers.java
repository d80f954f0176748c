/*
 * Builds, at construction, a list of ListValue entries from the identities of the current
 * repository security session: each label joins the principal name with first and last name from
 * the identity's properties, and the value is the principal name. getLocalizedList returns a copy,
 * sorted by the locale's collator when alphabetize is set; the bundle name and DbBundles are
 * stored, but labels are not translated. Any failure while building the list is logged and
 * rethrown as EJBException, so constructing an instance can throw.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.repository.RepositoryController;
import com.ixnovia.security.Identity;
import com.ixnovia.security.SecuritySession;
import com.ixnovia.util.Log;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.ejb.EJBException;

/**
 * List of the identities known to the current security session.
 */
public class DbListUsers implements Serializable, DbListI {
    private String listName;
    private boolean alphabetize = false;
    private List items = null;
	private String bundleName;
	private transient DbBundles dbBundles;
	
    public DbListUsers() {
		setUsersList();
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

    /**
     * Every error, a missing session included, becomes an unchecked EJBException carrying only the
     * original message; the cause itself is passed to the log.
     */
    private void setUsersList()  {
		try {
			items = new ArrayList();
			SecuritySession session = RepositoryController.getCurrentSession();

			Identity[] identities = session.getIdentities();
			// A null identity array leaves an empty list, so getLocalizedList returns an empty
			// list rather than null.
			if (identities == null) {
				return;
			}

			for (int i = 0; i < identities.length; i++) {
				String principalName = identities[i].getName();
				Properties props = identities[i].getProperties();

				// An identity without properties gets empty name parts, while a missing property
				// key yields null, which shows as null in the label. Example: principal p1 with
				// first name A and last name B gives the label p1: A B.
				String userName = (props == null) ? ""
						: props.getProperty("com.ixnovia.security.identity.first_name");
				String userSurname = (props == null) ? ""
						: props.getProperty("com.ixnovia.security.identity.last_name");
				String userWholeName = principalName + ": " + userName + " " + userSurname;

				items.add(new ListValue(userWholeName, principalName));
			}
		} catch(Exception ex) {
			Log.err(ex);
			throw new EJBException("Unable to locate UserTree bean: " + ex.getMessage());
		}
    }

    public List getLocalizedList(Locale loc) {
		if (items == null) {
			return null;
		}
		// Copying keeps the stored order intact when the result is sorted; the entries themselves
		// are shared.
		List result = new ArrayList(items);
        if (isAlphabetize()) {
            result = alphabetizeList(result, loc);
        }
		return result;
    }

    /**
     * Same bubble sort as the other lists: adjacent labels are swapped whenever the collator ranks
     * the first above the second, and sweeps repeat until none swaps. Because labels begin with
     * the principal name, sorting orders by principal name first.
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
