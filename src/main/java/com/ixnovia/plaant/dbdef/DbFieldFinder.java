/*
 * Declares lookups that resolve a field definition, or its localized label or help, from an object
 * name, a relative field name, a locale and a class name.
 */
package com.ixnovia.plaant.dbdef;

import java.util.Locale;
import java.util.ResourceBundle;

public interface DbFieldFinder {
    
    public String getLocalizedFieldHelp( String fullObjName, String relativeFieldName,ResourceBundle resBundle, Locale locale, String className);
    
    public String getLocalizedFieldLabel( String fullObjName, String relativeFieldName,ResourceBundle resBundle, Locale locale, String className);

    public DbField getField( String fullObjName, String relativeFieldName, Locale locale, String className);
    
}
