package com.ixnovia.plaant.sync;

/**
 * UniqueKey ensures unique referencing of a <code>Record</code>.
 */
public
interface UniqueKey extends FieldArray {

    /**
     * Separate from equals; content equality of keys is provided by HashCodeEqualsArbiter.
     */
    boolean isIdentical(UniqueKey key);
}
