package com.ixnovia.plaant.sync;

/**
 * The value is a UniqueKey. HashCodeEqualsArbiter casts REFERENCE values to it and compares
 * referenced keys by content rather than identity.
 */
public interface ReferenceField extends Field {

    /**
     * @return unique key of referenced record or null if not set
     */
    UniqueKey getKey();

    /**
     * Set UniqueKey of the referenced Record.
     * @param key UniqueKey of the referenced Record.
     */
    void setKey(UniqueKey key);

    /**
     * Gets the referenced record.
     * @return referenced record (instance of the {@link com.ixnovia.plaant.sync.Record}) or null if not set
     */
    Record getReferencedRecord();

    /**
     * Creates a new record referenced by this field.
     *
     * @return the created record (instance of the {@link com.ixnovia.plaant.sync.Record})
     */
    public Record createReferencedRecord();

    /**
     * Removes the referenced record from this field.
     */
    public void removeReferencedRecord();

    /**
     * Gets the domain of the object referenced by this reference field.
     */
    public com.ixnovia.plaant.sync.Domain getReferencedDomain();
}
