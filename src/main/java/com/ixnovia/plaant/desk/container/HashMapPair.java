/*
 * Joins a unique key and a domain into one map key. Two pairs are equal when both parts are equal,
 * and hashCode combines both parts so that equal pairs hash alike.
 */
package com.ixnovia.plaant.desk.container;

import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.UniqueKey;

import java.io.Serializable;

public class HashMapPair implements Serializable {
  private UniqueKey uk;
  private Domain domain;

  public HashMapPair(UniqueKey uk, Domain domain) {
    this.uk = uk;
    this.domain = domain;
  }

  public Domain getDomain() {
    return domain;
  }

  public UniqueKey getUk() {
    return uk;
  }

  /**
   * Neither part may be null, since both are called directly here and in equals.
   */
  public int hashCode() {
    int result = 17;
    result = 37 * result + domain.hashCode();
    result = 37 * result + uk.hashCode();
    return result;
  }

  public boolean equals(Object arg0) {
    if (arg0 instanceof HashMapPair) {
      HashMapPair pair = (HashMapPair)arg0;
      if (!pair.getUk().equals(uk)) {
        return false;
      }
      return pair.getDomain().equals(domain);
    }
    return false;
  }
}
