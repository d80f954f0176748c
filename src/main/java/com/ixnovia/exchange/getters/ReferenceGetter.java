package com.ixnovia.exchange.getters;

import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.TableField;

/**
 * Interface to implement to look up and retrieve referenced records.<br>
 * Allow to plug in several way to retrieve referenced or composite records. <br>
 * May be used to cache lookups, to process records not resolved by Merger, etc...
 */
public interface ReferenceGetter {

    /**
     * The implementations in this package may return null, for example for a null key or a key
     * outside the current closure.
     */
    public Record getReferencedRecord(ReferenceField field);
    
    public RecordsArray getTableRecords(TableField field);
}
