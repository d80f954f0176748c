package com.ixnovia.plaant.businessFunctions;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.sync.Record;

/** Interface for Records Iterator.  */
public interface RecordsIterator
{
    /**
     * Gets number of records in iterator.
     */
    public int getRecordsCount();

    /**
     * Tests if there are more records.
     */
    public boolean hasMoreRecords();

    /**
     * Gets next Record.
     */
    public Record nextRecord();


    /**
     * Unlike nextRecord, this returns a key rather than a record.
     */
    public PlaantUniqueKey getMainPrimaryKey();

}
