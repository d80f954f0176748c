/*
 * Walks a fixed list of entries and turns each one into a plain record tied to one container and
 * desk name. The constructor stores the collaborators, and a cursor over the list drives
 * getRecordsCount, hasMoreRecords and nextRecord. nextRecord accepts either a PlaantUniqueKey or a
 * RecordConnector and obtains the other from it. It then looks up the DbObject for the key's
 * domain through the browser, caching it per qualified name, and builds the record with
 * PlaantRecordFactory. Checked failures are logged and rethrown unchecked, so callers should test
 * hasMoreRecords before each nextRecord.
 */
package com.ixnovia.plaant.businessFunctions.impl;

import com.ixnovia.plaant.DbBrowserI;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.PlaantRecordFactory;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.util.Log;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContextRecordsIterator implements RecordsIterator , Serializable {

        protected List primaryKeys;
        /**
         * Index of the next entry to read; it starts at 0 and only nextRecord advances it.
         */
        protected int ukazovatko=0;
        protected Container container;
        protected String deskName;
        protected Desk desk;
        protected DbBrowserI dbBrowser;
        /**
         * Maps a qualified name to the DbObject found for it. Because the lookup tests
         * containsKey, a null result from findObject is stored too, and that name is not looked up
         * again.
         */
        private Map dbObjects = new HashMap();

        public  ContextRecordsIterator(Desk desk, DbBrowserI dbBrowser, Container container, String deskName, List primaryKeys){
            // Any exception during setup is logged and rethrown as a RuntimeException, so
            // construction either completes or fails unchecked.
            try {
            this.desk=desk;
            this.container=container;
            this.deskName=deskName;
            this.primaryKeys=primaryKeys;
            // A null list is replaced by an empty one, so the count is 0 and hasMoreRecords is
            // false from the start.
            if (this.primaryKeys==null) {
                Log.err("primary keys is null");
                this.primaryKeys = new ArrayList();
            }
            this.dbBrowser = dbBrowser;
            }catch (Exception e) {

                Log.err(e);
                throw new RuntimeException(e);
            }
        }

        public int getRecordsCount() {
            return primaryKeys.size();
        }

        public boolean hasMoreRecords() {
           // Example: with three entries, the result is true while ukazovatko is 0, 1 or 2 and
           // false once it reaches 3.
           return primaryKeys.size()> ukazovatko;
        }

        public Record nextRecord() {
            try {
            RecordConnector rc=null;
            PlaantUniqueKey puk=null;
            // Post-increment reads the current entry and moves the cursor in one step.
            Object nextInList = primaryKeys.get(ukazovatko++);
            // A key is resolved to its connector through the desk, while a connector supplies its
            // own key; both are needed further down.
            if (nextInList instanceof PlaantUniqueKey) {
                puk = (PlaantUniqueKey) nextInList;
                rc = desk.getRecordConnector(puk);
            } else {
                if (nextInList instanceof com.ixnovia.plaant.RecordConnector) {
                    rc = (com.ixnovia.plaant.RecordConnector) nextInList;
                    puk = rc.getPrimaryKey();
                } else {

                    throw new RuntimeException("Invalid type in RecordsIterator -expected RecordConnector or PlaantUniqueKey, found:" + nextInList);
                }
            }

            String qn = puk.getDomain().getQName();

            // db objects are cached per qualified name
            com.ixnovia.plaant.dbdef.DbObject dbo = null;
            if (!dbObjects.containsKey(qn))
                dbObjects.put(qn, dbBrowser.findObject(qn));
            dbo = (com.ixnovia.plaant.dbdef.DbObject) dbObjects.get(qn);
            return PlaantRecordFactory.createPlainRecord(deskName, rc, dbo, container);
            } catch (RemoteException e) {
                Log.err(e);
                throw new RuntimeException(e);
            } catch (RecordNotFoundException e) {
                Log.warn(e);
                throw new RuntimeException(e);
            }
        }

        public PlaantUniqueKey getMainPrimaryKey() {
            throw new UnsupportedOperationException("Temporarily unsupported");
        }

    }
