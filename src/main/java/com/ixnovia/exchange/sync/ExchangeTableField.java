package com.ixnovia.exchange.sync;

import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabulkovy sloupec ve verzi "for Exchange"
 * 
 */
public class ExchangeTableField
    extends ExchangeAbstractReferenceField
    implements TableField, Cloneable 
{
  private static final long serialVersionUID = 3883400089170510018L;

  /** Klice s hodnotami jednotlivych zaznamu v tabulce */
  private final List<UniqueKey> keys = new ArrayList<UniqueKey>();
  
  /** Lazily created array view of the table records */
  private ExchangeRecordsArray exchangeRecordsArray;

  /**
   * Konstruktor. Vytvori tabulkovy sloupec s nastavenym {@link FieldSyncInfo} 
   * 
   * @param fieldSchema
   *    {@link FieldSyncInfo} pro tento sloupec
   */
  public ExchangeTableField(FieldSyncInfo fieldSchema) {
    this(null, fieldSchema);
  }

  /**
   * Konstruktor. Vytvori tabulkovy sloupec dle predaneho {@link FieldSyncInfo} a 
   * predaneho {@link ExchangeConfig}
   * 
   * @param exchangeConfig
   *          konfigurace Exchange
   * @param fieldSchema
   *    {@link FieldSyncInfo} pro tento sloupec
   */
  public ExchangeTableField(ExchangeConfig exchangeConfig, FieldSyncInfo fieldSchema) {
    super(exchangeConfig, fieldSchema);
  }

  /**
   * {@inheritDoc}
   */
  public Record getMainRecord() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public UniqueKey[] getKeys() {
    // Returns a fresh array each call, so changing the returned array does not change this field's
    // key list.
    return (UniqueKey[])keys.toArray(new UniqueKey[keys.size()]);
  }

  /**
   * {@inheritDoc}
   */
  public void setKeys(UniqueKey[] ukeys) {
    // Replaces the whole list. A null array clears the keys first and then throws
    // NullPointerException, leaving the field empty.
    keys.clear();
    for (int i = 0; i < ukeys.length; ++i) { 
      keys.add(ukeys[i]);
    }
  }

  /**
   * {@inheritDoc}
   */
  public Object getValue() {
    // The value of a table field is this copied key array, not the records.
    return getKeys();
  }

  /**
   * {@inheritDoc}
   */
  public int getType() {
    // Code 2 is a table field in the FieldSyncInfo numbering.
    return TABLE;
  }

  /**
   * {@inheritDoc}
   */
  public Object accept(FieldVisitor navstevnik, Object data) {
    return navstevnik.visit(this, data);
  }
  
  /**
   * {@inheritDoc}
   */
  public Record createTableRecord() {
    // The new record's key is appended before the record is returned, so the record already counts
    // as a row. Rows are ordered by when their keys were added.
    String name = getReferencedDomain().getQName();
    ExchangeRecord record = getQueryEngine().createRecord(name);
    addKey(record.getKey());
    return record;
  }

  /**
   * {@inheritDoc}
   */
  public void addKey(UniqueKey key) {
    keys.add(key);
  }
  
  /**
   * {@inheritDoc}
   */
  public void updateKey(int index, UniqueKey key) {
    // The index must lie in 0..size-1, otherwise List.set throws IndexOutOfBoundsException.
    keys.set(index, key);
  }

  /**
   * {@inheritDoc}
   */
  public void removeKey(UniqueKey key) {
    // Removes only the first key equal to the argument; any duplicate of it stays in the list.
    keys.remove(key);
  }
  
  /**
   * {@inheritDoc}
   */
  public void removeTableRecord(UniqueKey uk) {
    // The key leaves this field's list before the engine is asked to drop the record.
    removeKey(uk);
    getQueryEngine().removeRecord(uk);
  }

  /**
   * {@inheritDoc}
   */
  public void removeTableRecord(Record rec) {
    removeTableRecord(rec.getKey());
  }

  /**
   * {@inheritDoc}
   */
  public RecordsIterator getTableRecords() {
    return new ExchangeRecordsIterator();
  }

  /**
   * {@inheritDoc}
   */
  public RecordsArray getTableRecordsArray() {
    // Created once and then reused. It reads the key list on every call, so later key changes show
    // through it.
    if (exchangeRecordsArray == null)  {
      exchangeRecordsArray = new ExchangeRecordsArray();
    } 
    return exchangeRecordsArray;
  }

  /**
   * {@link RecordsArray} nad klici radku v tabulkovem sloupci
   */
  class ExchangeRecordsArray implements RecordsArray {

    /**
     * {@inheritDoc}
     */
    public int getSize() {
      return keys.size();
    }

    /**
     * {@inheritDoc}
     */
    public Record getRecord(int index) {
      // Each call looks the record up in the query engine again; nothing is cached here.
      return getQueryEngine().getRecord(keys.get(index));
    }
  }

  /**
   * Iterator pro pruchod seznamem radku v tabulkovem sloupci
   * 
   */
  class ExchangeRecordsIterator implements RecordsIterator {
    
    /** Pocitadlo  */
    private int counter = 0;

    /**
     * {@inheritDoc}
     */   
    public int getRecordsCount() {
      return keys.size();
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasMoreRecords() {
      // The counter is a position in the live key list. Adding or removing keys during iteration
      // shifts which record comes next.
      return counter < getRecordsCount();
    }

    /**
     * {@inheritDoc}
     */
    public Record nextRecord() {
      // Calling this after hasMoreRecords() returns false throws IndexOutOfBoundsException.
      return getQueryEngine().getRecord(keys.get(counter++));
    }

    /**
     * {@inheritDoc}
     */
    public PlaantUniqueKey getMainPrimaryKey() 
    {
      throw new RuntimeException("NYI");
    }
  }
}
