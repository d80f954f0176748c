/*
 * Routes access checks to one SecurityProvider held in a static field and chosen by the
 * security.clazz system property. Each has* and getSecure* method calls instantiate when no
 * provider is set and then delegates to it, so the provider is built on first use. The
 * isStateDependent* checks skip the provider and read a flag property directly from a
 * FieldConnector or RecordConnector.
 */
package com.ixnovia.plaant;

import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.util.Log;

import java.util.Locale;

import javax.swing.tree.TreeNode;

public class SecurityApplication {
	
	public static final String SECURITY_KEY = "security.clazz";
	/**
	 * Protected and static, so it is shared by every caller; it is null until instantiate succeeds
	 * or a subclass assigns it.
	 */
	protected static SecurityProvider provider;
	
	public static void instantiate() {
		String strclazz = System.getProperty(SECURITY_KEY);
		if (strclazz == null || strclazz.equals("")) // Default Security Provider
			provider = new DefaultSecurityProvider();
		else 
		  try {
			  // Any non-empty value is loaded as a class name and built through its public
			  // no-argument constructor; the class must implement SecurityProvider for the cast to
			  // succeed.
			  Class clazz = Class.forName(strclazz);
			  provider = (SecurityProvider) clazz.newInstance();
		  } catch (ClassNotFoundException e) {
			  // Load and construction failures are only logged, and provider keeps the value it
			  // had before, which on a lazy first call is null.
			  Log.err(e);
		  } catch (InstantiationException e) {
			  Log.err(e);
		  } catch (IllegalAccessException e) {
			  Log.err(e);
		  }
	}
	
  public static TreeNode getSecureDeskTreeForPrincipal(TreeNode apTree, DbBrowserData dbb, Locale loc) {
  	if ( provider == null ) {
  		instantiate();
  	}
  	return provider.getSecureDeskTreeForPrincipal(apTree, dbb, loc);
  }
  
  public static boolean hasBasicAccess(Object securitySubject) {
  	if ( provider == null ) {
  		instantiate();
  	}
  	return provider.hasBasicAccess(securitySubject);
  }
  
  public static boolean isStateDependentHidden(FieldConnector fc) {
  	if (fc == null)
  		return false;
    // A flag is on only when the property equals the exact string "true"; a missing property,
    // "TRUE" or any other text reads as false, as does a null connector.
    Object hiddenPar = fc.getProperty("hidden.security");
    return (hiddenPar != null && ((String)hiddenPar).equals("true"));
  }
  
  public static boolean isStateDependentHidden(RecordConnector rc) {
  	if (rc == null)
  		return false;
    Object hiddenPar = rc.getProperty("hidden.security");
    return (hiddenPar != null && ((String)hiddenPar).equals("true"));
  }
  
  public static boolean isStateDependentReadOnly(FieldConnector fc) {
  	if (fc == null)
  		return false;
    Object readOnlyPar = fc.getProperty("readonly.security");
    return (readOnlyPar != null && ((String)readOnlyPar).equals("true"));
  }

  public static boolean isStateDependentReadOnly(RecordConnector rc) {
  	if (rc == null)
  		return false;
    Object readOnlyPar = rc.getProperty("readonly.security");
    return (readOnlyPar != null && ((String)readOnlyPar).equals("true"));
  }
  
  public static boolean isStateDependentRemoveForbidden(RecordConnector rc) {
    if (rc == null)
      return false;
    // Applies the same rule as the hidden and read-only checks to a record's
    // removeForbidden.security property.
    Object removeForbiddenPar = rc.getProperty("removeForbidden.security");
    return (removeForbiddenPar != null && ((String)removeForbiddenPar).equals("true"));
  }

	public static boolean hasCreateAccess(Object securitySubject) {
		if ( provider == null ) {
  		instantiate();
  	}
		return provider.hasCreateAccess(securitySubject);
	}

	public static boolean hasDeleteAccess(Object securitySubject) {
		if ( provider == null ) {
  		instantiate();
  	}
		return provider.hasDeleteAccess(securitySubject);
	}

	public static boolean hasEditAccess(Object securitySubject) {
		if ( provider == null ) {
  		instantiate();
  	}
		return provider.hasEditAccess(securitySubject);
	}

	/**
	 * Unlike the one-argument hasBasicAccess, this overload passes a named principal for the
	 * provider to test.
	 */
	public static boolean hasBasicAccess(Object securitySubject, String principal) {
		if ( provider == null ) {
  		instantiate();
  	}
		return provider.hasBasicAccess(securitySubject,principal);
	}

	public static boolean hasSettingsAccess(Object securitySubject) {
		if ( provider == null ) {
  		instantiate();
  	}
		return provider.hasSettingsAccess(securitySubject);
	}
	
	public static TreeNode getSecureFormTreeForPrincipal(DbObject mainDbo) {
		if ( provider == null ) {
  		instantiate();
  	}
  	return provider.getSecureFormTreeForPrincipal(mainDbo);
	}
	
	public static TreeNode getSecureFunctionTreeForPrincipal(DbObject mainDbo) {
		if ( provider == null ) {
  		instantiate();
  	}
  	return provider.getSecureFunctionTreeForPrincipal(mainDbo);
	}

}
