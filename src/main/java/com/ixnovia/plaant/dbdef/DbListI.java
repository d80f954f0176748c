/*
 * Shared contract of DbListStatic, DbListRoles and DbListUsers: name, alphabetize flag, label
 * bundle settings and a list of values per locale.
 */
package com.ixnovia.plaant.dbdef;

import java.util.List;
import java.util.Locale;

public interface DbListI {
	String getName();
	void setName(String name);
	boolean isAlphabetize();
	void setAlphabetize(boolean alphabetize);
	void setBundle(String bundleName);
	List getLocalizedList(Locale loc);
	void setDbBundles(DbBundles dbBundles);
}
