package com.ixnovia.plaant.sync;

/**
 * Is a {@link com.ixnovia.plaant.sync.ReferenceField} holding an embedded {@link com.ixnovia.plaant.sync.Record}.
 */
public interface CompositeField extends ReferenceField {

    /**
     * Returns the embedded record that this reference holds.
     */
    public Record getCompositeRecord();
}
