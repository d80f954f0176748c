package com.ixnovia.plaant.sync;

/**
 * Iterator for sequential retrieving of <code>Record</code> items.
 * @see com.ixnovia.plaant.sync.Record
 */
public interface RecordIterator {

    /**
     * Returns the next record in sequence.
     */
    public Record next();
}
