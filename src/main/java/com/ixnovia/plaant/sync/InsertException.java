package com.ixnovia.plaant.sync;

/**
 * The exception thrown if this record may not be inserted.
 */
public class InsertException extends ContainerException {

    protected final UniqueKey uniqueKey;

    public InsertException(String msg, UniqueKey uniqueKey) {
        super(msg);
        this.uniqueKey = uniqueKey;
    }

    public InsertException(Throwable ex, UniqueKey uniqueKey) {
        // This constructor calls uniqueKey.toString(), so the key must be non-null here; the
        // message constructor accepts null.
        super("Cannot insert record id = " + uniqueKey.toString(), ex);
        this.uniqueKey = uniqueKey;
    }

    /**
     * Gets the possibly <code>null</code> unique key of the record that is being inserted.
     */
    public UniqueKey getUniqueKey() {
        return uniqueKey;
    }
}
