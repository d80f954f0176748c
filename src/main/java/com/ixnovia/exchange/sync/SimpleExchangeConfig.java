package com.ixnovia.exchange.sync;

import com.ixnovia.metadata.Annotated;

/**
 * Default simplest implementation of ExchangeConfig - returns no annotations
 * and a query engine without query support
 * 
 */
public class SimpleExchangeConfig implements ExchangeConfig {
  /**
   * Globalni instance defaultni {@link ExchangeConfig}
   */
  public static final SimpleExchangeConfig INSTANCE = new SimpleExchangeConfig();

  /**
   * Privatni konstruktor ... pouze jedna instance na JVM 
   */
  private SimpleExchangeConfig() { }

  /**
   * {@inheritDoc}
   */
  public Annotated getAnnotated(ExchangeAbstractField field) {
    // Every field and record gets the same annotations object, and anything set on it is
    // discarded.
    return NoAnnotations.INSTANCE;
  }

  /**
   * {@inheritDoc}
   */
  public Annotated getAnnotated(ExchangeRecord record) {
    return NoAnnotations.INSTANCE;
  }

  /**
   * {@inheritDoc}
   */
  public ExchangeQueryEngine getQueryEngine() {
    // With this engine record lookups return null and created records are null.
    return NoQueryEngine.INSTANCE;
  }
}
