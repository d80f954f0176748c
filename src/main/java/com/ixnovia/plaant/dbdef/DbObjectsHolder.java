package com.ixnovia.plaant.dbdef;

import java.util.Locale;

/** 
 * This interface defines method for obtaining dbObjects.
 */
public interface DbObjectsHolder {
	/** 
	 * @param name - name of the dbobject.
	 * @param locale - current locale
	 * @param sessionName current user's session name
	 * @return db object
	 */
	public DbObject getDbObject(String name, Locale locale, String sessionName);

}
