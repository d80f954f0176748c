package com.ixnovia.exchange.sync;

import com.ixnovia.plaant.sync.UniqueKey;

/**
 * Simple implementation, do not support querying at all
 * 
 */
public class NoQueryEngine 
    implements ExchangeQueryEngine 
{
  /**
   * Stateless shared instance. Lookups and creates always return null and insert or remove do
   * nothing, so callers receive null records.
   */
  public static final NoQueryEngine INSTANCE = new NoQueryEngine();

  /** must not be instantiated as is to be singleton */
  private NoQueryEngine() {}

  /**
   * {@inheritDoc}
   */
  public ExchangeRecord getRecord(UniqueKey uniqueKey) {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public void insertRecord(ExchangeRecord record) { }

  /**
   * {@inheritDoc}
   */
  public ExchangeRecord createRecord(String domainName) {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public void removeRecord(UniqueKey key) { }
}
