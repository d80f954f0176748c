/*
 * Gives indexed access to the primary keys returned by a query, building each record on demand.
 * getRecord rebuilds the key in the deskName domain, fetches its connector from the desk and
 * creates a plain record in the shared container. A new record object is created on every call.
 */
package com.ixnovia.plaant.businessFunctions.impl;

import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.PlaantRecordFactory;
import com.ixnovia.plaant.desk.container.impl.PlaantUniqueKeyImpl;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class ContextRecordsArray implements RecordsArray {

    protected List primaryKeys;
    protected Container container;
    protected String deskName;
    protected Desk desk;
    protected DbObject dbObject;

    /**
     * A null key list is logged and replaced by an empty one, so getSize returns 0.
     */
    public ContextRecordsArray(Desk desk, DbObject dbObject, Container container, String deskName, List primaryKeys) {
        try {

            this.desk = desk;
            this.container = container;
            this.deskName = deskName;
            this.primaryKeys = primaryKeys;
            if (this.primaryKeys == null) {
                Log.err("primary keys is null");
                this.primaryKeys = new ArrayList();
            }
            this.dbObject = dbObject;
        } catch (Exception e) {
            Log.err(e);
            throw new RuntimeException(e);
        }
    }

    public Record getRecord(int index) {
        try {

            // Only the numeric key is kept and combined with the deskName domain; an index outside
            // the list fails in List.get.
            Number realPK = ((PlaantUniqueKey) primaryKeys.get(index)).getPrimaryKey();
            PlaantUniqueKey puk = new PlaantUniqueKeyImpl(new DomainImpl(deskName), realPK);

            RecordConnector rc = desk.getRecordConnector(puk);
            // The connector is given the rebuilt key before the record is created.
            rc.setPrimaryKey(puk);

            return PlaantRecordFactory.createPlainRecord(deskName, rc, dbObject, container);
        } catch (RemoteException e) {
            Log.err(e);
            throw new RuntimeException(e);
        } catch (RecordNotFoundException e) {
            Log.warn(e);
            throw new RuntimeException(e);
        }
    }

    public int getSize() {
        return primaryKeys.size();
    }


}
