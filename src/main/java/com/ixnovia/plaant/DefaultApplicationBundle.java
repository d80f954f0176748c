/*
 * Resource bundle that delegates every lookup to the project's default application bundle. That
 * bundle is chosen once, at construction, from the current user's locale and project id obtained
 * through the DbBrowser EJB and its pool.
 */
package com.ixnovia.plaant;

import com.ixnovia.plaant.dbdef.DbBrowserEJB;
import com.ixnovia.plaant.dbdef.DbBrowserPool;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Bundle representing default strings and messages of application. Used both on server
 * and client side.
 *
 */
public class DefaultApplicationBundle extends ResourceBundle {

  private final ResourceBundle delegate;

  public DefaultApplicationBundle() {
    try {
      Locale locale = DbBrowserEJB.getDbBrowser().currentUserLocale();
      String appl = DbBrowserEJB.getDbBrowser().getProjectId();
      delegate = DbBrowserPool.getDbBrowserData(appl).getDefaultApplicationBundle(locale);
    }
    catch(RemoteException e) {
      // The constructor declares no checked exceptions and must assign the final delegate or
      // throw, so the remote failure is wrapped unchecked.
      throw new RuntimeException(e);
    }
  }

  /**
   * A miss returns null, so ResourceBundle.getObject goes on to any parent bundle and only reports
   * MissingResourceException at the end of the chain.
   */
  protected Object handleGetObject(String key) {
    try {
      return delegate.getObject(key);
    }
    catch (MissingResourceException e) {
      return null;
    }
  }

  public Enumeration getKeys() {
    return delegate.getKeys();
  }
}
