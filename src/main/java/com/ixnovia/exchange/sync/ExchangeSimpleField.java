/*
 * Holds the value of one simple column in exchange form. The value is kept as an untyped Object
 * and is never checked against the column's data type. The field kind is a fixed constant, and the
 * data type comes from the FieldSyncInfo given at construction.
 */
package com.ixnovia.exchange.sync;

import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.SimpleField;

/**
 * Implementace (pouze exchange) pro jednoduchy sloupec
 */
public class ExchangeSimpleField 
    extends ExchangeAbstractField
    implements SimpleField, Cloneable 
{
  private static final long serialVersionUID = 8132049540915116845L;

  /** Hodnota */
  private Object value;

  public ExchangeSimpleField(FieldSyncInfo schema) {
    this(null, schema);
  }

  public ExchangeSimpleField(ExchangeConfig exchangeConfig, FieldSyncInfo info) {
    super(exchangeConfig, info);
  }

  /**
   * Typ sloupce (0 .. jednoduchy sloupec)
   * @return type
   */
  public int getType() {
    return SIMPLE;
  }

  /**
   * {@inheritDoc}
   */
  public Datatypes.Datatype getDataType() {
    // The data type is read from the sync info, so it stays the same whatever kind of object
    // setValue stored.
    return getInfo().getDataType();
  }

  /**
   * {@inheritDoc}
   */
  public void setValue(Object value) {
    this.value = value;
  }

  /**
   * {@inheritDoc}
   */
  public Object getValue() {
    return value;
  }

  /**
   * {@inheritDoc}
   */
  public Object accept(FieldVisitor navstevnik, Object data) {
    return navstevnik.visit(this, data);
  }
}
