package com.ixnovia.plaant;

import java.util.Locale;

/**
 * Holds a pair of bundleName / locale. It is used to represent
 * bundle (with specified locale).
 *
 */
public final class BundlenameLocalePair {
  private Locale locale;
  private String name;

  public BundlenameLocalePair(Locale loc, String nm) {
    locale = loc;
    name = nm;
  }

  public String getName() {
    return name;
  }

  public Locale getLocale() {
    return locale;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object object) {
    // Pairs are equal only when both locale and name match. The other pair's locale and name must
    // not be null here.
    if(object instanceof  BundlenameLocalePair) {
      BundlenameLocalePair blpair = (BundlenameLocalePair)object;
      return blpair.getLocale().equals(locale) &&
          blpair.getName().equals(name);
    }
    else {
      return false;
    }
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    // Standard 17/37 combination, with a null field counting as 0. For example, both fields null
    // gives 37 * (37 * 17) = 23273.
    int result = 17;
    result = 37 * result + ((locale == null) ? 0 : locale.hashCode());
    result = 37 * result + ((name == null) ? 0 : name.hashCode());
    return result;
  }
}
