package com.ixnovia.plaant.sync;

import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.businessFunctions.RecordsIterator;

/**
 * The value is a UniqueKey array. HashCodeEqualsArbiter treats two tables as equal when they have
 * the same length and their keys match pairwise in order.
 */
public interface TableField extends Field {

    /**
     * Creates a new <code>Record</code> object referenced by this field.
     */
    Record createTableRecord();

    /**
     * Gets an array of <code>UniqueKey</code>s that <code>TableField</code> refers to.
     */
    UniqueKey[] getKeys();

    /**
     * Determines which domain the referenced Record belongs to.
     */
    Domain getReferencedDomain();

    /**
     * The same table records are also available as a RecordsIterator or a RecordsArray.
     */
    RecordsIterator getTableRecords();

    RecordsArray getTableRecordsArray();

    Record getMainRecord();
    
    /**
     * Removes referenced record from this field.
     * @param record to be removed
     */
    void removeTableRecord(Record record);
    
    /**
     * Removes the referenced record with the given key from this field.
     * 
     * @param key of the record to be removed
     */
    void removeTableRecord(UniqueKey key);
    
    /**
     * Adds a UniqueKey to TableField collection of keys.
     * @param key to be added
     */
    void addKey(UniqueKey key);
    
    /**
     * Removes a UniqueKey from the TableField collection of keys.
     * @param key to be removed
     */
    void removeKey(UniqueKey key);
    
    /**
     * Sets the collection of keys.
     * @param keys the new keys
     */
    void setKeys(UniqueKey[] keys);
}
