/*
 * A Properties map whose setProperty returns the previous value as a String, and whose keys can be
 * listed as a String array.
 */
package com.ixnovia.exchange.sync;

import java.io.Serializable;
import java.util.Properties;
import java.util.Set;

/**
 * Defaultni {@link PropertiesPlugin}
 * 
 */
public class PropertiesPlugin extends Properties implements Serializable {
   private static final long serialVersionUID = 4355732066911085568L;

  /**
   * {@inheritDoc}
   */
  public String setProperty(String key, String value) {
    return (String) super.setProperty(key, value);
  }

  /**
   * {@inheritDoc}
   */
  public String getProperty(String name) {
    return super.getProperty(name);
  }
  
  /**
   * Vrati vsechny klice vlastnosti
   * @return pole klicu
   */
  public String[] getPropertyKeys() {
    final Set<Object> keys = keySet();
    // toArray into a String array throws ArrayStoreException if any key was added through put as a
    // non-String object.
    return (String[]) keys.toArray(new String[keys.size()]);
  }
}
