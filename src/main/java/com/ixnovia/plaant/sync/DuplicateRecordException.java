package com.ixnovia.plaant.sync;

/**
 * Thrown when a <code>Container</code> contains a pre-existing <code>Record</code> with the same unique key.
 * @see Container#insert(com.ixnovia.plaant.sync.Record) 
 */
public class DuplicateRecordException extends InsertException {

    public DuplicateRecordException(UniqueKey uniqueKey) {
        // The message is empty; the key is still available through getUniqueKey.
        super("", uniqueKey);
    }

    public DuplicateRecordException(String msg, UniqueKey uniqueKey) {
        super(msg, uniqueKey);
    }
}
