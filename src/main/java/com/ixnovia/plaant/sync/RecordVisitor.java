package com.ixnovia.plaant.sync;

/**
 * The visitor pattern to iterate through the <code>Record</code>s in the {@link com.ixnovia.plaant.sync.Exporter}
 * @see com.ixnovia.plaant.sync.Exporter
 */
public interface RecordVisitor {

    /**
     * The <a href="http://en.wikipedia.org/wiki/Internal_iterator">internal iterator</a> for records.
     *
     * @param record current record
     * @param param enclosed parameter
     * @return value
     */
    Object visit(Record record, Object param);
}
