/*
 * Builds, once at construction, the list of unique keys for the records that a table field
 * references. It reads primary keys from the field's PrimaryKeyCollection and turns each into a
 * key. When the referenced object has no unique fields, the key is a TransientKey wrapping the
 * primary key. Otherwise it is a DefaultUniqueKey whose fields are adapters over the referenced
 * record's unique field values. Each key is registered with the container against its primary key.
 * getKeys and getValue expose the list as an array, and setKeys replaces its contents.
 */
package com.ixnovia.plaant.sync.impl.plaant;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.FieldConnectorImpl;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.PrimaryKeysCollectionState;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DefaultUniqueKey;
import com.ixnovia.plaant.sync.impl.TransientKey;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter for referenced keys in Plaant.
 */
public class TableFieldAdapter extends AbstractFieldAdapter implements TableField {

    /**
     * Domain of the object named by the inherited dbField's referenced class; it is also returned
     * as the table-records domain.
     */
    private final Domain refDomain;
    
    /**
     * Holds one entry per primary key, in the collection's order, with a null entry wherever the
     * primary key was null.
     */
    private final List uks = new ArrayList();

    /** Creates a new instance of TableFieldAdapter */
    public TableFieldAdapter(PlaantUniqueKey parentPK, DbObject dbObject, String fieldName, FieldConnector fc, PlaantContainer pc) throws RemoteException {
        super(dbObject, fieldName, fc);
        DbObject refDbObject = pc.getDbObject(dbField.getRefClass());
        refDomain = refDbObject.getDomain();
        Desk dsk = pc.getDesk();

                
        // The count of unique fields decides the key form: zero gives a TransientKey, and n gives
        // a DefaultUniqueKey with n fields.
        DbField ukfs [] = refDbObject.getUniqueFields();

        // A null field value leaves the key list empty.
        PrimaryKeyCollection pkCol = (PrimaryKeyCollection) fc.getValue();
        if (pkCol != null) {
            dsk = pc.getDesk();
            List pks; 
            // In these two states the collection already holds its keys; otherwise it loads them
            // through the desk for this parent key and field name.
            if (pkCol.getState().equals(PrimaryKeysCollectionState.FETCHED) || pkCol.getState().equals(PrimaryKeysCollectionState.GUI_FINISHED)) {
                pks = pkCol.getPrimaryKeys();
            } else {
                pks = pkCol.getPrimaryKeys(dsk, parentPK, fieldName, null);
            }
            for (Iterator iterator = pks.iterator(); iterator.hasNext();) {
                PlaantUniqueKey pk = (PlaantUniqueKey) iterator.next();
                UniqueKey key;
                // A null primary key keeps its place as a null entry, so uks stays index-aligned
                // with pks and nothing is registered for it.
                if (pk == null) {
                    key = null;
                } else {
                    if (ukfs.length == 0) {
                        // No unique fields: use a transient key wrapping the primary key
                        key = new TransientKey(refDomain, pk.getPrimaryKey(), pc.session);
                        // The registration lets the container map the key back to the primary key
                        // it came from.
                        pc.putPK(key, pk);
                    } else {
                        key = createKey(pk, dsk, ukfs, refDbObject, pc);
                        pc.putPK(key, pk);
                    }
                }
                uks.add(key);
            }
        }
    }

    /**
     * Loads the referenced record through the desk. If pk is null or the lookup fails, every key
     * field instead gets a connector named after the field with a null value, so the key keeps its
     * full field count. A remote failure is logged as an error and a missing record as a warning.
     * REFKEY_TYPE fields become ReferenceFieldAdapters and the rest become SimpleFieldAdapters of
     * their type. For example, unique fields (code: string, owner: refkey) give
     * [SimpleFieldAdapter, ReferenceFieldAdapter].
     */
    private UniqueKey createKey(PlaantUniqueKey pk, Desk dsk, DbField[] ukfs, DbObject refDbObject, PlaantContainer pc) throws RemoteException {
        RecordConnector refRC = null;
        if (pk != null) {
            try {
                refRC = dsk.getRecordConnector(pk);
            } catch (RemoteException e) {
                Log.err(e);
            } catch (RecordNotFoundException ex) {
                Log.warn(ex);
            }
        }
        
        Field[] keyFields = new Field[ukfs.length];
        for (int i = 0; i < ukfs.length; i++) {
            FieldConnector rfc;
            DbField ukf = ukfs[i];
            if (refRC != null) {
                rfc = refRC.getFieldConnector(ukf.getName());
            } else {
                rfc = new FieldConnectorImpl(ukf.getName(), null);
            }
            if (ukf.getType().equals(DbFieldType.REFKEY_TYPE)) {
                keyFields[i] = new ReferenceFieldAdapter(refDbObject, ukf.getName(), rfc, pc);
            } else {
                keyFields[i] = new SimpleFieldAdapter(refDbObject, ukf.getName(), rfc, ukf.getType());
            }
        }
        
        return new DefaultUniqueKey(refDomain, keyFields);
        
    }
    
    public int getType() {
        return TABLE;
    }

    public Object accept(FieldVisitor fv, Object data) {
        return fv.visit(this, data);
    }

    public UniqueKey[] getKeys() {
        // Copies the list into a fresh array, so changing the returned array does not change uks.
        return (UniqueKey[]) uks.toArray(new UniqueKey[uks.size()]);
    }

    public Object getValue() {
        return getKeys();
    }

    public void setKeys(UniqueKey[] keys) {
        // Replaces all keys; a null array makes Arrays.asList throw NullPointerException after the
        // list has already been cleared.
        uks.clear();
        uks.addAll(Arrays.asList(keys));
    }

    public void addKey(UniqueKey key) {
    }

    public void removeKey(UniqueKey key) {
    }

    public Domain getReferencedDomain() {
        return refDomain;
    }

    public String toString() {
        // Joins the domain local name, the field local name and the keys, e.g. Order:lines=[k1,
        // null].
        return getDomain().getLocalName()+":"+getLocalName()+"="+Arrays.asList(getKeys())+"";
    }

    public Record createTableRecord() {
        return null;
    }

    public RecordsIterator getTableRecords() {
        return null;
    }

    public Domain getTableRecordsDomain() {
        return getReferencedDomain();
    }

    public void removeTableRecord(UniqueKey uk) {
    }

    public void removeTableRecord(Record rec) {
    }

    public RecordsArray getTableRecordsArray() {
        return null;
    }

    public Record getMainRecord() {
        return null;
    }
}
