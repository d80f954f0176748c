package com.ixnovia.plaant.sync;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * The exception thrown if this record may not be removed or the selected record doesn't exist.
 */
public class RemoveException extends ContainerException {

    /**
     * Null only with the cause-only constructor. A single key is held in a list when a cause is
     * given and in a set otherwise, so treat it as a plain Collection.
     */
    private final Collection keys;

    public RemoveException(Throwable t, Collection keys) {
        super(t);
        this.keys = keys;
    }

    public RemoveException(Throwable t) {
        super(t);
        this.keys = null;
    }

    public RemoveException(Throwable t, UniqueKey key) {
        super(t);
        keys = new ArrayList();
        keys.add(key);
    }

    public RemoveException(Collection uniqueKeys) {
        super("Unable to remove records.");
        keys = uniqueKeys;
    }

    public RemoveException(UniqueKey uniqueKey) {
        // The key is concatenated through its toString, giving for example "Unable to remove
        // record having key k1".
        super("Unable to remove record having key " + uniqueKey);
        keys = new HashSet();
        keys.add(uniqueKey);
    }

    /**
     * Gets the possibly <code>null</code> collection of keys of the records that are being removed.
     */
    public Collection getKeys() {
        return keys;
    }
}
