/*
 * Keeps at most one exception per pair of unique key and domain, so adding another error for the
 * same pair replaces the earlier one. hasCriticalErrors counts any exception except a
 * warning-level ValidationException as critical. deskName comes from the most recently added
 * ValidationException.
 */
package com.ixnovia.plaant.desk.container;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.UniqueKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ErrorsMap implements Serializable {
  /**
   * Keys are HashMapPair and values are Exception, so lookups go by HashMapPair equality.
   */
  private HashMap errors = new HashMap();
  protected String deskName;

  public void addError(UniqueKey uk, Domain domain, Exception e) {
    HashMapPair pair = new HashMapPair(uk, domain);
    errors.put(pair, e);
    if (e instanceof ValidationException) {
      // Overwritten by each later ValidationException and left as it is by removeError.
      deskName = ((ValidationException)e).getDeskName();
    }
  }

  public void removeError(UniqueKey uk, Domain domain) {
    HashMapPair pair = new HashMapPair(uk, domain);
    errors.remove(pair);
  }

  public HashMapPair[] getKeys() {
    Set keySet = errors.keySet();
    return (HashMapPair[])keySet.toArray(new HashMapPair[keySet.size()]);
  }

  public Exception getError(UniqueKey uk, Domain domain) {
    HashMapPair pair = new HashMapPair(uk, domain);

    return (Exception)errors.get(pair);

  }

  /**
   * Example: one warning ValidationException plus one IOException gives true, only warnings give
   * false, and an empty map gives false.
   */
  public boolean hasCriticalErrors() {
    Exception[] excp = getErrors();
    for (int i = 0; i < excp.length; i++) {
      Exception exc = excp[i];
      if (!(exc instanceof ValidationException)) {
        return true;
      }
      if (!((ValidationException)exc).isWarning()) {
        return true;
      }
    }
    return false;

  }

  /**
   * Lists each exception under a zero-based number, in the map's iteration order.
   */
  public String toString() {
    String error = "";
    Exception[] ex = getErrors();

    error = "Number of exceptions:" + ex.length;
    for (int i = 0; i < ex.length; i++) {
      error += "\nException #" + i + "\n";
      error += ex[i].toString() + "\n<END OF EXCEPTION>\n";
    }

    return error;
  }

  /**
   * The order follows HashMap iteration, not the order errors were added.
   */
  public Exception[] getErrors() {
    List list = new ArrayList();
    Object[] keys = errors.keySet().toArray();

    for (int i = 0; i < keys.length; i++) {
      list.add(errors.get(keys[i]));
    }

    return (Exception[])list.toArray(new Exception[list.size()]);
  }

  public int getSize() {
    return errors.size();
  }

  public boolean isEmpty() {
    return errors.isEmpty();
  }

  public String getDeskName() {
    return deskName;
  }

}
