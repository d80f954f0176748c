package com.ixnovia.plaant.sync;

/**
 * Exports data from datasource that implements this interface.
 * Encapsulates the iterating through records and fields.
 * @see com.ixnovia.plaant.sync.Merger
 */
public interface Exporter {

    /**
     * Accept the visitor into the datasource.
     *
     * @param visitor the visitor that visits this datasource
     * @param param context-depending parameter
     * @return value object
     * @throws com.ixnovia.plaant.sync.ContainerException
     */
    public Object accept(RecordVisitor visitor, Object param) throws ContainerException;

    /**
     * Load a record from the datasource by the {@link UniqueKey}.
     * @param key the key of the record
     * @return the record with the given unique key
     * @throws com.ixnovia.plaant.sync.ContainerException
     */
    public Record get(UniqueKey key) throws ContainerException;
}
