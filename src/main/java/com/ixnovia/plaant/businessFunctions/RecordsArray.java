package com.ixnovia.plaant.businessFunctions;

import com.ixnovia.plaant.sync.Record;

/**
 * Interface for Records Array.
 */
public interface RecordsArray
{
    /** Gets the count of records in the array. */
    public int getSize();

    /** Retrieves the Record at the index position in the record array. */
    public Record getRecord(int index);
}
