package com.ixnovia.plaant.sync;

/**
 * Interface for merging records to a datasource.
 *
 * @see com.ixnovia.plaant.sync.Merger#merge(com.ixnovia.plaant.sync.Record, com.ixnovia.plaant.sync.Exporter)
 */
public interface Merger {

    /**
     * Name of the flag for ignoring records that already exist in the destination.
     */
    public static final String IGNORE_EXISTING = "com.ixnovia.plaant.sync.ignoreExisting";

    /**
     * Name of the flag for forcing an update of records in the destination.
     */
    public static final String FORCE_UPDATE = "com.ixnovia.plaant.sync.forceUpdate";

    /**
     * Name of the flag for forcing an insert of records into the destination.
     */
    public static final String FORCE_INSERT = "com.ixnovia.plaant.sync.forceInsert";

    /**
     * Name of the flag for ignoring the main flag check.
     */
    public static final String IGNORE_MAINFLAG = "com.ixnovia.plaant.sync.ignoreMainflag";

    /**
     * Name of the flag for searching existing referenced records in the destination.
     */
    public static final String SEARCH_EXISTING_REFERENCE = "com.ixnovia.plaant.sync.searchExistingReference";

    /**
     * Name of the flag stating that the merged records do not exist in the destination yet.
     */
    public static final String SURE_THAT_NOT_EXISTS = "com.ixnovia.plaant.sync.sureThatNotExists";

    /**
     * Merges the record from <code>Exporter</code> to a datasource.
     *
     * @param record to merge
     * @param exporter to access the <code>Record</code> to merge
     *
     * @throws MergerException An exception has occurred during merging.
     */
    void merge(Record record, Exporter exporter) throws MergerException;

    /**
     * Begins transferring of records to a datasource.
     */
    public void startMerge();

    /**
     * Ends transferring of records to a datasource.
     */
    public void endMerge();
}
