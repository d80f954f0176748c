/*
 * Navigation contract over linked records. Each method takes a starting Record and a domain name,
 * then reads, creates or removes the referenced record, composite record or table rows of that
 * domain. Records can also be looked up directly by key. A Container set through setContainer is
 * held and returned by getContainer.
 */
package com.ixnovia.plaant.businessFunctions;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.UniqueKey;

import java.io.Serializable;

/**
 * Interface for navigation in object structures.
 */
public interface RecordNavigator extends Serializable
{
    public Record getReferencedRecord(Record record, String domainName);

    public Record createReferencedRecord(Record record, String domainName);

    public void removeReferencedRecord(Record record, String domainName);

    public RecordsIterator getTableRecords(Record record, String domainName);

    public RecordsArray getTableRecordsArray(Record record, String domainName);

    /**
     * Gives only the keys of the table rows, as an alternative to fetching the records as an
     * iterator or array.
     */
    public UniqueKey[] getTableKeys(Record record, String domainName);

    public PlaantUniqueKey getMainPrimaryKey(Record record, String domainName);

    public Record createTableRecord(Record record, String domainName);

    public void removeTableRecord(Record record, String domainName, UniqueKey primaryKey);

    public Record getCompositeRecord(Record record, String domainName);

    public Record getRecord(PlaantUniqueKey primaryKey) throws RecordNotFoundException;

    public void setContainer(Container container);

    public Container getContainer();

}
