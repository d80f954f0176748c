/*
 * Loads resource bundles by name either from the DbBundles store or from .properties files on the
 * class path, trying the locale's language-suffixed file before the plain one and attaching the
 * client default bundle as root for fallback. Class-path results are cached in a static table
 * shared across calls, keyed by name and locale, or by name alone when no locale is given;
 * database results are not cached here. The method is synchronized so the cache is filled by one
 * thread at a time.
 */
package com.ixnovia.plaant;

import com.ixnovia.plaant.dbdef.DbBundles;
import com.ixnovia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class PlaantResourceBundleHolder {

  private static ResourceBundle defaultJarResourceBundle;

  private static final Hashtable jarsResources = new Hashtable();

  /**
     Class path location prefix of the resource bundle files.
  */
  public static final String DEFAULT_LOCATION = "defs/";

  /**
   Name of the file with the default server-side resource bundle.
  */
  public static final String SYSTEM_BUNDLE_NAME = "SystemBundle";

  public static synchronized ResourceBundle getBundle(String bname, Locale locale, boolean fromDb, DbBundles dbBundles) {
    ResourceBundle resource;

    if (fromDb) {
      ApplicationResourceBundle rb;
      if (locale != null) {
        // Example: name Orders with a German locale tries Orders_de.properties, then
        // Orders.properties.
        rb = dbBundles.getBundle(bname + "_" + locale.getLanguage() + ".properties");
        if (rb == null) {
          rb = dbBundles.getBundle(bname + ".properties");
        }
      } else {
        rb = dbBundles.getBundle(bname + ".properties");
      }

      // The fallback parent is the client default bundle for the same locale, set only when none
      // is present. A bundle found in neither form gives null, which callers take as no bundle.
      if (rb != null && rb.getRoot() == null) {
        rb.setRoot(ResourceBundle.getBundle(Environment.CLIENT_DEFAULT_BUNDLE_NAME, locale != null ? locale : Locale.getDefault()));
      }

      resource = rb;

    } else {
      if (locale != null) {
        BundlenameLocalePair pair = new BundlenameLocalePair(locale, bname);
        resource = (ResourceBundle) jarsResources.get(pair);
        if (resource ==  null) {
          InputStream stream = PlaantResourceBundleHolder.class.getClassLoader().getResourceAsStream(DEFAULT_LOCATION + bname + 
                  "_" + locale.getLanguage() + ".properties");
          if (stream == null) {
            stream = PlaantResourceBundleHolder.class.getClassLoader().getResourceAsStream(DEFAULT_LOCATION + bname + ".properties");
          }
          ApplicationResourceBundle aresource = null;
          try {
            aresource = new ApplicationResourceBundle(stream);
          } catch (IOException e) {
            Log.err(e);
          }
          final String CLIENT_BUNDLE = Environment.CLIENT_DEFAULT_BUNDLE_NAME;
          if (aresource != null) {
            aresource.setRoot(ResourceBundle.getBundle(CLIENT_BUNDLE, locale));
            resource = aresource;
          } else {
            // Reached only when the constructor threw an IOException; the standard bundle lookup
            // under defs/ is used instead.
            resource = ResourceBundle.getBundle(DEFAULT_LOCATION + bname, locale);
          }

          jarsResources.put(pair, resource);
        }
      } else {
        // Without a locale the cache key is the bare name, and defaultJarResourceBundle keeps the
        // last bundle loaded on this path.
        resource = (ResourceBundle) jarsResources.get(bname);
        if (resource == null) {
          defaultJarResourceBundle = ResourceBundle.getBundle(bname);
          resource = defaultJarResourceBundle;
          jarsResources.put(bname, resource);
        }
      }
    }

    return (resource);
  }


}
