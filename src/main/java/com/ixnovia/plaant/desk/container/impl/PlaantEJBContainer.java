/*
 * Adapts the desk EJB to the Container interface that triggers receive. insert, update and remove
 * turn record operations into rootDesk row calls, write a history entry when the record's DbObject
 * has history enabled, and queue one NewsEvent per change. The owner desk, field and key are taken
 * from the first caller-sequence entry. insert and remove use them to tie rows to a master record
 * and to adjust the main flag, while update passes them to updateRow. insert maps each transient
 * key to the database key it receives, and getPk later uses that map. The fire*Trigger methods run
 * desk triggers against the traversing container, which must be set before update or any trigger
 * call. insert, remove, update and the fire*Trigger methods collect failures in the shared
 * ErrorsMap.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.PlaantResourceBundleHolder;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.AddExceptionWrapper;
import com.ixnovia.plaant.desk.DeleteExceptionWrapper;
import com.ixnovia.plaant.desk.DeskEJB;
import com.ixnovia.plaant.desk.DeskOwnerInfo;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.desk.ReferenceValue;
import com.ixnovia.plaant.desk.UpdateExceptionWrapper;
import com.ixnovia.plaant.desk.container.ErrorsMap;
import com.ixnovia.plaant.desk.container.MessageQueue;
import com.ixnovia.plaant.desk.container.PlaantContainer;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.history.History;
import com.ixnovia.plaant.history.HistoryRecord;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.DomainFilter;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RemoveException;
import com.ixnovia.plaant.sync.Sort;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.ejb.EJBException;

/**
 * Special implementation of Container for Desk EJB.<br>
 * An instance of this class is provided as method parameter of triggers.
 */
public class PlaantEJBContainer implements PlaantContainer
{

    /**
     * Desk EJB that every database operation, trigger call, lookup and session query of this
     * container is delegated to.
     */
    private DeskEJB rootDesk;
    /**
     * Errors keyed by record key and domain. insert and remove add to it before throwing, while
     * update and the trigger methods add to it instead of throwing. Callers read it through
     * getErrors.
     */
    private ErrorsMap errors = new ErrorsMap();
    /**
     * Queue of NewsEvent notifications, one per created, updated or removed row. It is built in
     * the constructor for the desk's project id.
     */
    private MessageQueue messages;
    /**
     * Maps the transient UniqueKey of each record inserted here to the PlaantUniqueKey returned by
     * createRow. Only insert writes it; getPrimaryKey and getPk read it.
     */
    private HashMap uk2pk = new HashMap();
    /**
     * Holds the current record state. update reads the record to store from it, and the trigger
     * methods cast it to PlaantMemoryContainer, so it must be one and must be set before those
     * calls.
     */
    private Container traversingContainer;
    /**
     * Qualified desk name of the owner key's domain. It and the next two fields stay null when the
     * caller sequence is null or empty, which turns off all owner handling in insert and remove.
     */
    private String ownerDesk;
    private PlaantUniqueKey ownerPrimaryKey;
    private String ownerField;
    /**
     * Copied into every NewsEvent this container queues.
     */
    private String userUniqueIdentifier;
    /**
     * History store obtained with null properties and used by writeHistory.
     */
    private History history;
    /**
     * Caller chain and referrer are forwarded unchanged to desk triggers and to the reference
     * search in handleReferences.
     */
    private DeskOwnerInfo[] callerSequence;
    private DeskOwnerInfo referrer;
    /**
     * State before the current changes. It supplies the old record for update history and update
     * triggers, and may be null, in which case no old record is used.
     */
    private Container oldContainer;
    /**
     * When set and its qualified name equals the record's domain name, queued news events also
     * carry ownerPrimaryKey and ownerField.
     */
    private Domain defaultRootDomain;

    public PlaantEJBContainer(DeskEJB itsDesk, Container oldContainer, DeskOwnerInfo[] callerSequence,
            DeskOwnerInfo referrer, String userUniqueIdentifier)
    {
        try
        {
            rootDesk = itsDesk;
        	// Only the first caller-sequence entry defines the owner. Its key's domain gives the
        	// owner desk name.
        	if (callerSequence!=null && callerSequence.length>0)
        	{
        		this.ownerDesk = callerSequence[0].getOwnerPK().getDomain().getQName();
        		this.ownerField = callerSequence[0].getOwnerField();
        		this.ownerPrimaryKey = callerSequence[0].getOwnerPK();
        	}
            this.userUniqueIdentifier = userUniqueIdentifier;	
            this.oldContainer = oldContainer;
            this.referrer = referrer;
            // getDbBrowser is a remote call, so this line is why RemoteException is caught. The
            // failure is logged and rethrown as an EJBException, so construction fails.
            this.messages = new MessageQueue(rootDesk.getDbBrowser().getProjectId());
            this.history = PlaantUtilities.getHistory((Properties) null);
            this.callerSequence = callerSequence;
        }
        catch (RemoteException e)
        {
            Log.err(e);
            throw new EJBException(e);
        }

    }

    /**
     * Returns the database key stored by insert, or null for a key never inserted here. Unlike
     * getPk, a non-transient key is not returned as is.
     */
    public PlaantUniqueKey getPrimaryKey(PlaantUniqueKey key)
    {
        return (PlaantUniqueKey) uk2pk.get(key);
    }

    public void commit() throws ContainerException
    {
        // Like exists, get, getDomains, getSort, removeAll, rollback and remove by key, this
        // throws UnsupportedOperationException. Only the operations below are served.
        throw new UnsupportedOperationException("Unsupported");
    }

    /**
     * Finds reference field in detail desk that points to master record
     * @param deskName
     * @return name of the reference field, or null if none is found
     */
    private String findRefFieldToMaster(String deskName)
    {
        try
        {
            // Without an owner key there is no master, so null is returned. Desk names are reduced
            // to their original names before lookup.
            if (ownerPrimaryKey != null)
            {
                DbObject detailObj = rootDesk.getDbBrowser().findObject(PlaantUtilities.getDeskOriginalName(deskName));
                DbObject masterObj = rootDesk.getDbBrowser().findObject(PlaantUtilities.getDeskOriginalName(ownerDesk));
                // A detail field qualifies only if it references the owner desk's original name,
                // has REFKEY type and has the same DB name as the owner field in the master. The
                // first member that matches is returned.
                String rTableName = masterObj.getMember(ownerField).getDbName();

                for (Iterator itMembers = detailObj.getMembers().iterator(); itMembers.hasNext();)
                {
                    DbField dbField = (DbField) itMembers.next();
                    if ((dbField.getRefClass() != null && dbField.getRefClass().equals(PlaantUtilities.getDeskOriginalName(ownerDesk))) &&
                            dbField.getType().equals(DbFieldType.REFKEY_TYPE) &&
                            dbField.getDbName().equals(rTableName))
                    {
                        return dbField.getName();
                    }
                }
            }
            return null;
        }
        catch (RemoteException e)
        {
            // A remote failure is rethrown unchecked. Within insert it is then turned into a
            // ContainerException.
            throw new RuntimeException(e);
        }
    }

    public boolean exists(UniqueKey key)
    {
        throw new UnsupportedOperationException("Unsupported");
    }

    public Record get(UniqueKey uk) throws ContainerException
    {
        throw new UnsupportedOperationException("Unsupported");
    }

    public Domain[] getDomains()
    {
        throw new UnsupportedOperationException("Unsupported");
    }

    public Sort getSort(String name, Domain domain)
    {
        throw new UnsupportedOperationException("Unsupported");
    }

    public void insert(Record rec) throws ContainerException
    {
        // Steps run in this order: createRow, owner reference, key mapping, main flag, history,
        // news event. Any failure aborts the remaining steps.
        UniqueKey key = rec.getKey();
        try
        {
            // create row in DB
            PlaantRecord plaantRecord = (PlaantRecord) rec;
            // Only records with a transient key can be inserted; any other key raises
            // IllegalArgumentException, which the generic catch turns into a ContainerException.
            if (!key.isTransient())
                throw new IllegalArgumentException("klic musi byt transientni !");

            PlaantUniqueKey pk = null;
            {
                // create row in the database
                pk = rootDesk.createRow(rec.getDomain().getQName(), plaantRecord.getConnector(), null, null, null, true, false);
                // add owner reference unless the record already references a different master
                if (ownerDesk != null)
                {
                    boolean refUpChanged = false;
                    // The owner reference is created unless the detail already references a master
                    // through its reference field and that value differs from ownerPrimaryKey. If
                    // no such field exists or it is empty, refUpChanged stays false and the
                    // reference is created.
                    if (ownerPrimaryKey != null)
                    {
                        // check whether the reference field to owner points to another record
                        String refFieldToMaster = findRefFieldToMaster(rec.getKey().getDomain().getQName());
                        if (refFieldToMaster != null)
                        {
                            // Reads the current value of that reference field from the record's
                            // connector. The value is expected to be a PlaantUniqueKey or null.
                            PlaantUniqueKey refPukToMaster = (PlaantUniqueKey) (((PlaantRecord) rec).connector.getFieldConnector(refFieldToMaster).getValue());
                            if (refPukToMaster != null && !refPukToMaster.equals(ownerPrimaryKey))
                                refUpChanged = true;
                        }
                    }
                    if (!refUpChanged)
                        rootDesk.createOwnerReference(pk, ownerDesk, ownerField, ownerPrimaryKey);
                }
            }
            // Stored before any later step so that getPk can resolve this transient key, for
            // example in the main-flag adjustment and writeHistory calls that follow. It also
            // serves later createReference or createOwnerReference calls made with the new record.
            uk2pk.put(key, pk);
            // Passes the new database key to a transient key of the PlaantTransientKeyImpl kind;
            // other transient keys are only mapped.
            if (key instanceof PlaantTransientKeyImpl)
                ((PlaantTransientKeyImpl) key).fireAssignation(pk);

            //set main flag if needed
            if (ownerDesk != null)
                adjustMainFlag(ownerDesk, ownerField, ownerPrimaryKey);

            // Inserts have no old record, so the history entry carries no field changes.
            writeHistory("createRow", null, plaantRecord);
            NewsEvent ne = new NewsEvent(pk);
            ne.setUserUniqueIdentifier(userUniqueIdentifier);
            ne.setEventType(NewsEvent.ROW_CREATE);
            // Sends the transient key together with the new key so that receivers can match the
            // event to the record they created.
            ne.setTransientKey((PlaantUniqueKey) key);
            if (defaultRootDomain != null && ownerPrimaryKey != null && defaultRootDomain.getQName().equals(rec.getDomain().getQName()))
            {
                ne.setOwnerPK(ownerPrimaryKey);
                ne.setOwnerField(ownerField);
            }
            messages.addMessage(ne);
        }
        catch (com.ixnovia.plaant.businessFunctions.AddException e)
        {
            // AddException is wrapped with the key and domain and thrown without being logged or
            // recorded in errors. Any other failure is logged, recorded and rethrown as a
            // ContainerException.
            Domain domain = rec.getDomain();
            UniqueKey uk = key;
            throw new AddExceptionWrapper(uk, domain, e);
        }
        catch (Exception e)
        {
            Log.err(e);
            Domain domain = rec.getDomain();
            UniqueKey uk = key;
            errors.addError(uk, domain, e);
            throw new ContainerException(e);
        }
    }

    public void remove(UniqueKey uk) throws RemoveException
    {
        throw new UnsupportedOperationException("this operation is unsupported in PlaantEJBContainer");
    }

    public void remove(Record rec) throws ContainerException
    {
        try
        {
            // The key is cast and used as is, without getPk translation, so it must already be a
            // database key.
            PlaantUniqueKey pk = (PlaantUniqueKey) rec.getKey();
            rootDesk.removeRow(pk, null, null, null);
            //remove owner reference
            if (ownerDesk != null)
            {
                // The owner link is removed and the main flag is recomputed for the owner after
                // the row itself is deleted.
                rootDesk.removeOwnerReference(pk, ownerDesk, ownerField, ownerPrimaryKey);
                //set main flag if needed
                adjustMainFlag(ownerDesk, ownerField, ownerPrimaryKey);
            }
            // History is written from the record object in memory, after its row is gone.
            writeHistory("removeRow", null, (PlaantRecord) rec);
            NewsEvent ne = new NewsEvent(pk);
            ne.setUserUniqueIdentifier(userUniqueIdentifier);
            ne.setEventType(NewsEvent.ROW_DELETE);
            if (defaultRootDomain != null && ownerPrimaryKey != null && defaultRootDomain.getQName().equals(rec.getDomain().getQName()))
            {
                ne.setOwnerPK(ownerPrimaryKey);
                ne.setOwnerField(ownerField);
            }
            messages.addMessage(ne);
        }
        catch (com.ixnovia.plaant.businessFunctions.DeleteException e)
        {
            // Mirrors insert: DeleteException is wrapped and thrown directly, and other failures
            // are logged, recorded and converted.
            Domain domain = rec.getDomain();
            UniqueKey uk = rec.getKey();
            throw new DeleteExceptionWrapper(uk, domain, e);
        }
        catch (Exception e)
        {
            Log.err(e);
            Domain domain = rec.getDomain();
            UniqueKey uk = rec.getKey();
            errors.addError(uk, domain, e);
            throw new ContainerException(e);
        }
    }

    /**
     * @return Returns the wrappedDeskEJB.
     */
    public DeskEJB getWrappedDeskEJB()
    {
        return rootDesk;
    }

    public void removeAll(String desk) throws RemoveException
    {
        throw new UnsupportedOperationException();
    }

    public void rollback() throws ContainerException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Logs into history given action. Calculates
     * details (field changes in case of change) and so on
     * @param type
     * @param oldRecord
     * @param record
     */
    private void writeHistory(String type, PlaantRecord oldRecord, PlaantRecord record)
    {

        try
        {
            // Desks without history enabled produce no entry.
            if (!record.getDbObject().isHistoryEnabled())
                return;
            HistoryRecord hr = new HistoryRecord();
            hr.setActionType(type);
            hr.setDeskName(record.getDomain().getQName());
            // The row id comes from the connector's primary key passed through getPk, so a
            // transient key must already be mapped by insert.
            hr.setRowId(getPk(record.getConnector().getPrimaryKey()).getPrimaryKey());
            // Without an owner the owner row id is null; the owner desk and field are copied even
            // when null.
            hr.setRowIdOwner(ownerPrimaryKey != null ? ownerPrimaryKey.getPrimaryKey() : null);
            hr.setDeskNameOwner(ownerDesk);
            hr.setFieldOwner(ownerField);
            // The user id is the caller principal of the desk EJB's session context.
            hr.setUserid(rootDesk.getSessionContext().getCallerPrincipal().getName());
            hr.setTimeOfChange(new Date());
            // in case of update , create fieldChanges
            if (type.equals("updateRow") && oldRecord != null)
            {
                hr.setFieldsChanges(record.getFieldsChanges(oldRecord));
            }
            // write history
            history.createRow(hr);
        }
        catch (Exception e)
        {
            // Any failure propagates unchecked. insert and remove turn it into a
            // ContainerException, while update only records it in errors.
            Log.err(e);
            throw new RuntimeException(e);
        }
    }

    public void update(Record rec) throws ContainerException
    {

        try
        {
            // Read before anything changes so that history can compare old and new field values.
            // It is null when no old container was given.
            PlaantRecord oldPRecord = oldContainer == null ? null : (PlaantRecord) oldContainer.get(rec.getKey());
            PlaantUniqueKey pk = (PlaantUniqueKeyImpl) rec.getKey();
            // The record to store is replaced by the traversing container's copy, so the updated
            // values come from there. The catch blocks then report the key and domain of that
            // copy.
            rec = traversingContainer.get(rec.getKey());
            // The owner context is passed so that the desk can maintain the owner link along with
            // the row.
            rootDesk.updateRow(pk, ownerDesk, ownerField, ownerPrimaryKey, ((PlaantRecord) rec).getConnector());

            writeHistory("updateRow", oldPRecord, (PlaantRecord) rec);
            
            // create NewsEvent and add to MessageQueue
            NewsEvent ne = new NewsEvent(pk);
            ne.setUserUniqueIdentifier(userUniqueIdentifier);
            ne.setEventType(NewsEvent.ROW_UPDATE);
            if (defaultRootDomain != null && ownerPrimaryKey != null && defaultRootDomain.getQName().equals(rec.getDomain().getQName()))
            {
                ne.setOwnerPK(ownerPrimaryKey);
                ne.setOwnerField(ownerField);
            }
            messages.addMessage(ne);
        }
        catch (ValidationException e)
        {
            // Validation failures and unexpected errors are recorded without being thrown, so the
            // caller continues. Only UpdateException is wrapped and thrown.
            Domain domain = rec.getDomain();
            UniqueKey uk = rec.getKey();
            errors.addError(uk, domain, e);
        }
        catch (UpdateException e)
        {
            Domain domain = rec.getDomain();
            UniqueKey uk = rec.getKey();
            throw new UpdateExceptionWrapper(uk, domain, e);
        }
        catch (Exception e)
        {
            Log.err(e);
            Domain domain = rec.getDomain();
            UniqueKey uk = rec.getKey();
            errors.addError(uk, domain, e);
        }
    }

    public void adjustMainFlag(String ownerDeskName, String ownerFieldName, PlaantUniqueKey ownerPK)
    {
        // The owner key is translated by getPk, so a transient owner key inserted here is replaced
        // by its database key. Failures are only logged.
        PlaantUniqueKey rawOwnerPK = getPk(ownerPK);
        try
        {
            rootDesk.adjustMainFlag(ownerDeskName, ownerFieldName, rawOwnerPK);
        }
        catch (Exception e)
        {
            Log.err(e);
        }
    }

    public void adjustMainFlag(String ownerDeskName, String ownerFieldName, PlaantUniqueKey ownerPK, PlaantUniqueKey mainFlagPK)
    {
        // Same as the three-argument form, but the chosen main record's key is translated too.
        PlaantUniqueKey rawOwnerPK = getPk(ownerPK);
        PlaantUniqueKey rawMainPK = getPk(mainFlagPK);
        try
        {
            rootDesk.adjustMainFlag(ownerDeskName, ownerFieldName, rawOwnerPK, rawMainPK);
        }
        catch (Exception e)
        {
            Log.err(e);
        }

    }

    /**
     * Creates reference between two records.
     */
    public void createReference(String refField, Record ownerRec, Record refRec)
    {
        PlaantUniqueKey ownerPK = null;
        // Both keys go through getPk, so transient keys resolve only after their records were
        // inserted here; otherwise null is passed on.
        ownerPK = getPk(ownerRec.getKey());

        PlaantUniqueKey refPK = null;
        refPK = getPk(refRec.getKey());

        try
        {
            rootDesk.createReference(refField, ownerPK, refPK);
        }
        catch (Exception e)
        {
            // Failures are rethrown as EJBException, unlike adjustMainFlag, which swallows them.
            throw new EJBException(e);
        }
    }

    /**
     * @see PlaantContainer#createOwnerReference(Record, String, String, Record)
     */
    public void createOwnerReference(Record refRecord, String fullDeskName, String localName, Record masterRecord)
    {
        // Both records' keys are translated by getPk before the desk creates the owner link.
        PlaantUniqueKey pk = getPk(refRecord.getKey());
        PlaantUniqueKey masterPk = null;
        masterPk = getPk(masterRecord.getKey());
        // now create owner reference
        try
        {
            rootDesk.createOwnerReference(pk, fullDeskName, localName, masterPk);
        }
        catch (Exception e)
        {
            throw new EJBException(e);
        }
    }

    public void adjustOwnerReference(PlaantUniqueKey primaryKey, String ownerField, PlaantUniqueKey ownerPrimaryKey)
    {
        try
        {
            // The keys are forwarded without getPk translation, so callers must pass database
            // keys.
            rootDesk.adjustOwnerReference(primaryKey, ownerField, ownerPrimaryKey);
        }
        catch (Exception e)
        {
            throw new EJBException(e);
        }
    }

    /**
     * Removes owner reference.
     */
    public void removeOwnerReference(Record refRecord, String fullDeskName, String localName, Record masterRecord)
    {
        // The referring record's key is cast without translation; only the master key goes through
        // getPk.
        PlaantUniqueKey pk = (PlaantUniqueKey) refRecord.getKey();
        PlaantUniqueKey masterPk = null;
        masterPk = getPk(masterRecord.getKey());
        // now remove owner reference
        try
        {
            rootDesk.removeOwnerReference(pk, fullDeskName, localName, masterPk);
        }
        catch (Exception e)
        {
            throw new EJBException(e);
        }
    }

    public ErrorsMap getErrors()
    {
        return errors;
    }

    public MessageQueue getMessages()
    {
        return messages;
    }

    /**
     * In case of user-originated key, just converts it to
     * PlaantUniqueKey. Otherwise, if transient key, finds
     * corresponding primary key (only when it was already inserted
     * into Container).
     * @param key
     */
    public PlaantUniqueKey getPk(UniqueKey key)
    {
        // no conversion necessary
        if (!key.isTransient())
            return (PlaantUniqueKey) key;
        else
            return (PlaantUniqueKey) uk2pk.get(key);
    }

    /**
     * Finds dbobject by name.
     * @param name fully qualified name of desk
     * @return null in case of exception!
     */
    public DbObject lookUpDbObject(String name)
    {
        // Any lookup failure is logged and mapped to null, so callers must check for null.
        try
        {
            return rootDesk.getDbBrowser().findObject(name);
        }
        catch (Exception e)
        {
            Log.err(e);
            return null;
        }
    }

    public void setTraversingContainer(Container container)
    {
        // Must be called before update and the fire*Trigger methods, which read or cast this
        // container.
        traversingContainer = container;
    }

    public Domain[] getDomains(DomainFilter filter)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Handles references - reference fields carrying an unresolved value are resolved
     * by searching the referenced desk for the field specified in the value object
     * and the found key is set into the field.
     * @param rec
     * @return the same record
     * @throws ValidationException if not exactly one referenced record is found
     */
    private Record handleReferences(Record rec) throws ValidationException
    {
        try
        {
            ((PlaantRecord) rec).getConnector();
            // get record fields
            Field[] flds = rec.getFields();
            // if any is type of reference and reference is not set, find it
            for (int j = 0; j < flds.length; j++)
            {
                // Only PlaantReferenceField fields can carry a pending reference value; other
                // fields are skipped.
                Field fld = flds[j];
                if (!(fld instanceof PlaantReferenceField))
                    continue;
                // get reference field info
                PlaantReferenceField refField = (PlaantReferenceField) fld;
                // transient references are skipped
                if (refField.getKey() != null && refField.getKey().isTransient())
                    continue;
                // The "ref" connector property holds a ReferenceValue naming a field of the
                // referenced desk and the value to find there. A missing property or a null value
                // leaves the field untouched.
                ReferenceValue refVal = (ReferenceValue) refField.connector.getProperty("ref");
                if (refVal != null && refVal.getValue() != null)
                {
                    // resolve reference with full text query
                    String dotFldName = refVal.getReferenceFieldName();
                    Object dotFldValue = refVal.getValue();

                    // create metadata for search
                    Metadata mtd = new MetadataImpl();
                    mtd.setDomain(refField.refDomain);
                    Filter filter = new com.ixnovia.plaant.metadata.Filter();
                    DbBrowser dbb = rootDesk.getDbBrowser();

                    // get defined referenced field
                    String refFldName = dotFldName.substring(dotFldName.indexOf(".") + 1);
                    DbObject dbo = ((PlaantRecord) rec).getDbObject();
                    DbField dbf = PlaantUtilities.getRealField(dbb, dbo, dotFldName);

                    // create filter from defined pattern
                    Column col = new Column();
                    col.setColumnName(refFldName);
                    col.setDbField(dbf);
                    // One equality rule: the referenced field must equal the given value.
                    FilterRule filterRule = new FilterRule(Filter.AND_OP, 0, col, Filter.EQUAL_CRIT, dotFldValue, 0, false, true);
                    filter.addRule(filterRule);

                    mtd.setFilter(filter);
                    // perform reference search
                    List pkeys = rootDesk.metadataChanged(mtd, callerSequence, referrer, new PlaantMemoryContainer(), false, true);
                    // exactly one referenced record has to be found
                    if (pkeys.size() != 1)
                    {
                        ValidationException vexp = new ValidationException(ResourceBundleHelper.getString(getBundle(), "Msg1002"));
                        vexp.addField(refFldName, dbf.getHumanName(), ResourceBundleHelper.getString(getBundle(), "Msg1003") + dotFldValue, false);
                        throw vexp;
                    }
                    // override temporary key with new searched key
                    refField.setKey((PlaantUniqueKey) pkeys.get(0));
                    // The property is cleared after resolution so that a later pass does not
                    // search again.
                    refField.connector.putProperty("ref", null);
                }
            }
        }
        catch (QueryException e)
        {
            // Query failures become EJBException, not a validation error.
            throw new EJBException(e);
        }
        return rec;
    }

    /**
     * Checks not-null and maximal length constraints of the record fields.
     */
    private void handleImplicitValidation(Record rec) throws ValidationException
    {
        try
        {
            // Errors are collected across all members, so one exception lists every failing field;
            // it is created only on the first failure.
            ValidationException vexp = null;

            DbBrowser dbb = rootDesk.getDbBrowser();
            // Uses the secure object lookup on the desk's original name, and checks every member
            // it lists.
            DbObject dbo = dbb.findSecureObject(PlaantUtilities.getDeskOriginalName(rec.getDomain().getQName()));

            for (Iterator itFields = dbo.getMembers().iterator(); itFields.hasNext();)
            {
                DbField dbField = (DbField) itFields.next();
                // Every member of the DbObject is expected to have a field in the record.
                Object fieldVal = rec.getField(dbField.getName()).getValue();
                // check fields null ability
                if (dbField.isNotNull() && (fieldVal == null || fieldVal.toString().trim().length() == 0))
                {
                    if (vexp == null)
                        vexp = new ValidationException(ResourceBundleHelper.getString(getBundle(), "Msg1004"));
                    vexp.addField(dbField.getName(), dbField.getHumanName(), ResourceBundleHelper.getString(getBundle(), "Msg1005"), false);
                }
                // check maximal representation length
                if ((dbField.getType().equals(DbFieldType.STRING_TYPE) ||
                        dbField.getType().equals(DbFieldType.TEXT_TYPE)) &&
                        dbField.getMaxSize() > 0 && fieldVal != null && fieldVal.toString().length() > dbField.getMaxSize())
                {
                    if (vexp == null)
                        vexp = new ValidationException(ResourceBundleHelper.getString(getBundle(), "Msg1004"));
                    vexp.addField(dbField.getName(), dbField.getHumanName(), ResourceBundleHelper.getString(getBundle(), "Msg1006"), false);
                }
            }
            if (vexp != null)
                throw vexp;
        }

        catch (java.lang.NumberFormatException e)
        {
            // A NumberFormatException raised while checking is reported as a validation error with
            // the exception text.
            throw new ValidationException(e.toString());
        }
        catch (RemoteException e)
        {
            throw new EJBException(e);
        }
    }

    private ResourceBundle getBundle()
    {
        try
        {
            // System messages are loaded for the current user's locale.
            return PlaantResourceBundleHolder.getBundle("SystemBundle", rootDesk.getDbBrowser().currentUserLocale(), false, null);
        }
        catch (RemoteException e)
        {
            Log.err(e);
            throw new RuntimeException(e);            
        }
    }

    /**
     * Fires create triggers for the given record and copies the changed records
     * into the traversing container.
     */
    public Container fireCreateTrigger(Record rec) throws ApplicationErrorException
    {
        try
        {
            Container ncontainer = null;

            // clear keys from previous call
            ((PlaantMemoryContainer) traversingContainer).clearChangedKeys();
            // Steps run in this order: implicit validation, reference resolution, create trigger,
            // then SM trigger on the create trigger's result. A failure in any step skips the
            // later ones.
            PlaantRecord plaantRecord = (PlaantRecord) rec;

            try
            {
                // check implicit validation
                handleImplicitValidation(rec);
                // resolve references -> get id of specified record according to defined pattern
                rec = handleReferences(rec);
                ncontainer = rootDesk.fireCreateTrigger((PlaantUniqueKey) plaantRecord.getKey(), traversingContainer, callerSequence, referrer);
                ncontainer = rootDesk.fireCreateSMTrigger((PlaantUniqueKey) plaantRecord.getKey(), ncontainer);
            }
            catch (ValidationException ex)
            {
                // Even for a warning the SM trigger still runs. In every case the error is
                // recorded and the traversing container becomes the source for the copy below.
                if (ex.isWarning())
                {
                    ncontainer = rootDesk.fireCreateSMTrigger((PlaantUniqueKey) plaantRecord.getKey(), traversingContainer);
                }

                Domain domain = rec.getDomain();
                UniqueKey uk = rec.getKey();
                errors.addError(uk, domain, ex);
                ncontainer = traversingContainer;
            }
            catch (com.ixnovia.plaant.businessFunctions.AddException ex)
            {
                Domain domain = rec.getDomain();
                UniqueKey uk = rec.getKey();
                errors.addError(uk, domain, ex);
                ncontainer = traversingContainer;
            }

            // update result container
            // if an error is thrown during trigger, then traversingContainer is used
            UniqueKey[] keys = ((PlaantMemoryContainer) ncontainer).getChangedKeys();
            // Each changed record is re-wrapped so that it belongs to the traversing container,
            // then updated if its key exists there or inserted otherwise.
            for (int i = 0; i < keys.length; i++)
            {
                // get desired record with changes and copy it into traversingContainer
                UniqueKey key = keys[i];
                PlaantRecord recFrom = (PlaantRecord) ncontainer.get(key);
                PlaantRecord recTo = new PlaantRecord(
                        recFrom.getDeskName(),
                        recFrom.getConnector(),
                        recFrom.getDbObject(),
                        (PlaantMemoryContainer) traversingContainer);
                if (traversingContainer.exists(key))
                    traversingContainer.update(recTo);
                else
                    traversingContainer.insert(recTo);
            }

            return traversingContainer;
        }
        catch (ApplicationErrorException er)
        {
            // Application errors pass through unchanged; anything else is logged and wrapped in an
            // EJBException.
            throw er;
        }
        catch (Exception e)
        {
            Log.err(e);
            throw new EJBException(e);
        }
    }

    public Container fireDeleteTrigger(Record rec) throws ApplicationErrorException
    {
        // Unlike create and update, there is no validation or reference resolution before the
        // delete triggers.
        Container ncontainer = null;

        try
        {
            // clear keys from previous call
            ((PlaantMemoryContainer) traversingContainer).clearChangedKeys();

            // The SM delete trigger runs on the result of the delete trigger.
            ncontainer = rootDesk.fireDeleteTrigger((PlaantUniqueKey) rec.getKey(), traversingContainer, callerSequence, referrer);
            ncontainer = rootDesk.fireDeleteSMTrigger((PlaantUniqueKey) rec.getKey(), ncontainer);

            // update result container
            UniqueKey[] keys = ((PlaantMemoryContainer) ncontainer).getChangedKeys();
            for (int i = 0; i < keys.length; i++)
            {
                // get desired record with changes and copy it into traversingContainer
                UniqueKey key = keys[i];
                PlaantRecord recFrom = (PlaantRecord) ncontainer.get(key);
                PlaantRecord recTo = new PlaantRecord(
                        recFrom.getDeskName(),
                        recFrom.getConnector(),
                        recFrom.getDbObject(),
                        (PlaantMemoryContainer) traversingContainer);
                if (traversingContainer.exists(key))
                    traversingContainer.update(recTo);
                else
                    traversingContainer.insert(recTo);
            }

            return traversingContainer;
        }
        catch (DeleteException ex)
        {
            // On a delete error the failure is recorded and the copy loop is skipped, so no
            // trigger changes reach the traversing container. Other non-application exceptions are
            // handled the same way, without logging.
            Domain domain = rec.getDomain();
            UniqueKey uk = rec.getKey();
            errors.addError(uk, domain, ex);
            ncontainer = traversingContainer;
        }
        catch (ApplicationErrorException er)
        {
            throw er;
        }
        catch (Exception ex)
        {
            Domain domain = rec.getDomain();
            UniqueKey uk = rec.getKey();
            errors.addError(uk, domain, ex);
            ncontainer = traversingContainer;
        }

        // Reached only after an error was recorded, and then holds the traversing container.
        return ncontainer;
    }

    public Container fireUpdateTrigger(Record rec) throws ApplicationErrorException
    {

        try
        {
            // The old record is looked up from the old container and is null when there is none.
            PlaantRecord oldPRecord = oldContainer == null ? null : (PlaantRecord) oldContainer.get(rec.getKey());

            Container ncontainer = null;

            // clear keys from previous call
            ((PlaantMemoryContainer) traversingContainer).clearChangedKeys();

            try
            {
                // check implicit validation
                handleImplicitValidation(rec);
                // get target id by pattern type
                rec = handleReferences(rec);
                // Both the old key and the old container are passed so that triggers can compare
                // the state before and after the change.
                ncontainer = rootDesk.fireUpdateTrigger(
                        (PlaantUniqueKey) (oldPRecord == null ? null : oldPRecord.getKey()),
                        oldContainer,
                        (PlaantUniqueKey) rec.getKey(),
                        traversingContainer,
                        callerSequence,
                        referrer);
                ncontainer = rootDesk.fireUpdateSMTrigger(
                        (PlaantUniqueKey) (oldPRecord == null ? null : oldPRecord.getKey()),
                        oldContainer,
                        (PlaantUniqueKey) rec.getKey(),
                        ncontainer);
            }
            catch (ValidationException ex)
            {
                // Same handling as in fireCreateTrigger: warnings still run the SM trigger, and
                // every error is recorded while the traversing container becomes the copy source.
                if (ex.isWarning())
                {
                    ncontainer = rootDesk.fireUpdateSMTrigger(
                            (PlaantUniqueKey) (oldPRecord == null ? null : oldPRecord.getKey()),
                            oldContainer,
                            (PlaantUniqueKey) rec.getKey(),
                            traversingContainer);
                }

                Domain domain = rec.getDomain();
                UniqueKey uk = rec.getKey();
                errors.addError(uk, domain, ex);
                ncontainer = traversingContainer;
            }
            catch (UpdateException ex)
            {
                Domain domain = rec.getDomain();
                UniqueKey uk = rec.getKey();
                errors.addError(uk, domain, ex);
                ncontainer = traversingContainer;
            }

            // if an error is thrown during trigger, then traversingContainer is used
            UniqueKey[] tkeys = ((PlaantMemoryContainer) ncontainer).getChangedKeys();
            // Changed records are merged back into the traversing container exactly as in the
            // create and delete paths.
            for (int i = 0; i < tkeys.length; i++)
            {
                // get desired record with changes and copy it into traversingContainer
                UniqueKey key = tkeys[i];
                PlaantRecord recFrom = (PlaantRecord) ncontainer.get(key);
                PlaantRecord recTo = new PlaantRecord(
                        recFrom.getDeskName(),
                        recFrom.getConnector(),
                        recFrom.getDbObject(),
                        (PlaantMemoryContainer) traversingContainer);
                if (traversingContainer.exists(key))
                    traversingContainer.update(recTo);
                else
                    traversingContainer.insert(recTo);
            }

            return traversingContainer;
        }

        catch (ApplicationErrorException er)
        {
            throw er;
        }
        catch (Exception e)
        {
            Log.err(e);
            throw new EJBException(e);
        }
    }

    /**
     * This container and the following trigger queries report no entity object and no triggers
     * defined.
     */
    public boolean isEntityObjectDefined()
    {
        return false;
    }

    public boolean isCreateLocalTriggerDefined()
    {
    	return false;
    }

    public boolean isCreateTriggerDefined()
    {
    	return false;
    }

    public boolean isDeleteTriggerDefined()
    {
    	return false;
    }

    public boolean isUpdateTriggerDefined()
    {
        return false;
    }

    /**
     * Holds no resources of its own, so closing does nothing.
     */
    public void close()
    {

    }

    public void setDefaultRootDomain(Domain defaultRootDomain)
    {
        // Set by the caller to decide which news events carry owner information.
        this.defaultRootDomain = defaultRootDomain;
    }
}
