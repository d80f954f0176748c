/*
 * Builds PlaantRecord instances in two ways: a plain record, whose table fields are filled by the
 * container's navigator when one is available, and a record owned by another record, whose
 * reference field pointing back to the owner is set to the owner's key. Failures from those steps
 * are rethrown as RuntimeException.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.impl.RecordNavigatorImpl;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.RefFieldMap;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.InsertException;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.util.PlaantUtilities;

import java.rmi.RemoteException;
import java.util.List;

public class PlaantRecordFactory {

    /**
     * A non-null container must be a PlaantMemoryContainer, and its navigator must be a
     * RecordNavigatorImpl. Table fields are filled only when both the container and the navigator
     * exist.
     */
    public static PlaantRecord createPlainRecord(String deskName, RecordConnector connector, DbObject obj, Container container){
        try {
            PlaantRecord record = new PlaantRecord(deskName, connector, obj, (PlaantMemoryContainer)container);
            if (container != null){
                RecordNavigatorImpl navigator = (RecordNavigatorImpl) ((PlaantMemoryContainer)container).getNavigator();
                if(navigator!= null){
                    navigator.populateTabFields(record);
                }
            }
            return record;
        } catch (InsertException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * The record's desk name is taken from obj.getClassName(); deskName is used only to find the
     * descriptor whose references are searched.
     */
    public static PlaantRecord createRecord(UniqueKey ownerPK, String ownerFieldId, String deskName, RecordConnector connector, DbObject obj, Container container, DbBrowser browser){
        try {
            PlaantRecord plaantRecord = new PlaantRecord(obj.getClassName(), connector, obj, (PlaantMemoryContainer)container);
            DbObject ownerDbObject = browser.findObject(ownerPK.getDomain().getQName());
            DbField ownerField = ownerDbObject.getMember(ownerFieldId);
            List references =  browser.getDescriptor(PlaantUtilities.getDeskOriginalName(deskName)).getReferences();
            for(int i = 0, ll = references.size();i<ll;i++){
                RefFieldMap reference =  (RefFieldMap)references.get(i);
                // The first reference whose refTable equals the owner field's database name wins.
                // Setting its key also inserts or updates the record in the container, if one is
                // attached. If no reference matches, the record is returned unchanged.
                if(ownerField.getDbName().equals(reference.refTable)){
                    plaantRecord.getReferencedField(reference.name).setKey(ownerPK);
                    break;
                }
            }
            return plaantRecord;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }


}
