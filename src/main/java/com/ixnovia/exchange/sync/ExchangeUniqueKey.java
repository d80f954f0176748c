package com.ixnovia.exchange.sync;

import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.HashCodeEqualsArbiter;
import com.ixnovia.plaant.sync.UniqueKey;

/**
 * Implementace {@link UniqueKey} (primarni klic) ve verzi "for Exchange".
 */
public class ExchangeUniqueKey
    extends ExchangeFieldArray
    implements UniqueKey
{
  private static final long serialVersionUID = 8900756793579350538L;

  /**
   * Konstruktor. Vytvori primarni klic
   * 
   * @param domain
   *          owner domain
   * @param fields
   *          jednotlive klicove sloupce zaznamu 
   */
  public ExchangeUniqueKey(Domain domain, ExchangeAbstractField[] fields) {
    super(domain, fields);
  }

  /**
   * {@inheritDoc}
   */
  public boolean isIdentical(UniqueKey uk) {
    // Two keys are identical when HashCodeEqualsArbiter finds their field arrays equal. Object
    // identity is not what decides it.
    return HashCodeEqualsArbiter.fieldArraysAreEqual(this, uk);
  }
}
