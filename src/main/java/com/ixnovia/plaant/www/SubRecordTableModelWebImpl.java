/*
 * Serves as the web table model for one sub-record list, whose rows are the keys in a
 * PrimaryKeyCollection field (ownerFieldId) of a master record (ownerPK), both inherited and read
 * through the in-memory container from containerLayerModel. getRowCount and getPrimaryKey look
 * only at keys not flagged deleted, in the order the collection holds them, so both agree on row
 * positions. create and copy insert a record under a new transient key and add that key to the
 * master's table field. remove drops the record and clears or flags every reference to it in the
 * remaining records. metadataChanged either hands an interactive filter to the web environment or
 * queries the server. Many Swing-style table and navigation calls throw
 * UnsupportedOperationException or do nothing.
 */
package com.ixnovia.plaant.www;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.dbdef.BusinessMethodDescriptor;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.desk.RecordConnectorImpl;
import com.ixnovia.plaant.desk.container.ContainerCreatorForNewRecord;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.PlaantRecordFactory;
import com.ixnovia.plaant.desk.container.impl.PlaantTransientKeyImpl;
import com.ixnovia.plaant.desk.container.impl.PlaantUniqueKeyImpl;
import com.ixnovia.plaant.env.WebEnvironment;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.swing.Table;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.ui.table.FormDataChangedEvent;
import com.ixnovia.plaant.ui.table.RecordTableModelEvent;
import com.ixnovia.plaant.ui.table.impl.AbstractRecordTableModel;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Works on the container shared with containerLayerModel instead of its own row cache, so rows
 * change as soon as that container changes.
 */
public class SubRecordTableModelWebImpl extends AbstractRecordTableModel {

    /**
     * When non-null, create also looks up this form and builds the child records it needs; it is
     * null until setRepeatedFormName is called.
     */
    private String repeatedFormName;

    /**
     * Creates new instance and sets <code>deskName</code> and <code>environment</code>
     * @param deskName deskName which this <code>RecordTableModelImpl</code> belongs to
     * @param environment shared Environment instance
     */
    public SubRecordTableModelWebImpl(String deskName, Environment environment) {
        this.deskName = deskName;
        // The original desk name is used later for key domains, object lookup and the filter
        // domain, so it must be derived before any of those calls.
        this.originalDeskName = PlaantUtilities.getDeskOriginalName(deskName);
        this.environment = environment;
        // Links the inherited selection model to the selection object, which backs
        // getCurrentPrimaryKey and getSelectedPrimaryKeys.
        this.selectionModel.addListSelectionListener(selection);
        // The desk is read once here and reused for every server call in this model.
        server = environment.getDesk();
    }

    @Override
    public Collection getRecordMediatorListeners() {
        // Always throws, since this model keeps no record mediator listeners.
        throw new UnsupportedOperationException("Unsupported");
    }

    @Override
    public void setCurrentPanelIndex(int panelIndex) {
        // Only stores the index; nothing else in this class reads it.
        currPanelIndex = panelIndex;
    }

    /**        *        Not supported by this model        *        @param tbl        table        */
    @Override
    public void setTable(Table tbl) {
        throw new UnsupportedOperationException("Unsupported");
    }

    @Override
    public RecordConnector getRecordConnector() throws RecordNotFoundException {
        // Uses the key of the current selection, so the result follows the selection, not any row
        // index; RecordNotFoundException from the lookup propagates.
        PlaantUniqueKey puk = getCurrentPrimaryKey();
        return getRecordConnector(puk);
    }

    @Override
    public PlaantUniqueKey getPrimaryKey(int rowIndex) {
        // Maps a row index to the rowIndex-th key that is not flagged deleted, for example keys
        // [A, B(deleted), C] with rowIndex 1 give C, matching how getRowCount counts.
        try {
            Container container = containerLayerModel.getPlaantMemoryContainer();
            PlaantRecord masterRec = (PlaantRecord) container.get(ownerPK);
            PrimaryKeyCollection pkc = (PrimaryKeyCollection) masterRec.getConnector().getFieldConnector(ownerFieldId).getValue();
            // getPrimaryKeys must return an ArrayList, or this cast throws ClassCastException.
            ArrayList list = (ArrayList) pkc.getPrimaryKeys();
            ArrayList newList = new ArrayList();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                PlaantUniqueKey puk = (PlaantUniqueKey) it.next();
                if (!puk.isDeleted())
                    newList.add(puk);
            }
            // An index at or past the number of live keys throws IndexOutOfBoundsException from
            // ArrayList.get.
            return (PlaantUniqueKey) newList.get(rowIndex);
        } catch (ContainerException e) {
            // ContainerException is wrapped because the method signature allows no checked
            // exception.
            throw new RuntimeException(e);
        }
    }


    /**        *        Goes to given row. Not implemented so row specified is ignored        *        @param rowIndex        row to go        */
    @Override
    public void goToRow(int rowIndex) {
        //not implemented!!!
    }


    /**        *        Not supported by this model        *        @param column        column to search in        *        @param value        value to match for entry in column matched        */
    @Override
    public int getFirstMatch(int column, Object value) {
        throw new UnsupportedOperationException("Unsupported");
    }


    /**        *        Not supported by this model        */
    @Override
    public Table getTable() {
        throw new UnsupportedOperationException("Unsupported");
    }


    /**
     * Always throws; this model keeps no history desk.
     */
    public Desk getHistory() {
        throw new UnsupportedOperationException("Unsupported");
    }

    /**
     * Always throws, like getHistory.
     */
    public void setHistory(Desk history) {
        throw new UnsupportedOperationException("Unsupported");
    }


    @Override
    public int getRowCount() {
        try {
            Container container = containerLayerModel.getPlaantMemoryContainer();
            // With no container yet, the row count comes from the superclass.
            if (container == null) {
                return super.getRowCount();
            } else {
                PlaantRecord masterRec = (PlaantRecord) container.get(ownerPK);
                PrimaryKeyCollection pkc = (PrimaryKeyCollection) masterRec.getConnector().getFieldConnector(ownerFieldId).getValue();
                // A master whose field holds no collection counts as zero rows instead of failing.
                if (pkc == null) {
                    pkc = new PrimaryKeyCollection();
                }
                ArrayList list = (ArrayList) pkc.getPrimaryKeys();
                int counter = 0;
                // Counts keys not flagged deleted, for example [A, B(deleted), C] gives 2, so
                // removed rows stay in the collection but are hidden.
                for (Iterator it = list.iterator(); it.hasNext();) {
                    PlaantUniqueKey puk = (PlaantUniqueKey) it.next();
                    if (!puk.isDeleted()) {
                        counter++;
                    }
                }
                return counter;
            }
        } catch (ContainerException e) {
            throw new RuntimeException(e);
        }
    }


    /**        *        Not supported by this model        *        @param rowIndex        row index        *        @param columnIndex        column index        */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Always throws; cell values are not served through this model.
        throw new UnsupportedOperationException("Unsupported");
    }

    /**
     * gets current primary key from underlying RecordSelection
     * @return current primary key from underlying RecordSelection
     */
    @Override
    public PlaantUniqueKey getCurrentPrimaryKey() {
        return selection.getCurrentPrimaryKey();
    }

    /**        *        gets collection of selected PrimaryKeys from underlying RecordSelection        *        @return        collection of selected PrimaryKeys        */
    @Override
    public Collection getSelectedPrimaryKeys() {
        return selection.getSelectedPrimaryKeys();
    }


    /**
     * Empty, so the METADATA_CHANGED call at the end of metadataChanged notifies no listeners from
     * this class.
     */
    @Override
    public void fireRecordTableModelChanged(int eventType, int selectedRow, int selectedColumn, String commonInfo) {
    }

    /**
     * Empty, so activating a record has no effect here.
     */
    @Override
    public void fireRecordActivated() {
    }


    /**
     * Empty for every panel index.
     */
    @Override
    public void fireRecordActivated(int panel) {

    }


    /**        *        Not supported by this model        *        @param recordPK primary key of modified record        */
    @Override
    public void fireRecordModified(PlaantUniqueKey recordPK) {
        // Always throws.
        throw new UnsupportedOperationException("Unsupported");
    }


    /**        *        Not supported by this model        */
    @Override
    public void fireRecordModified(int panel, PlaantUniqueKey recordPK) {
        // Always throws, whatever the panel.
        throw new UnsupportedOperationException("Unsupported");
    }

    /**
     * Runs in two passes when the filter is interactive: the first call saves a clone in
     * metadataDirty, hands a system business method to the web environment and returns without
     * querying; the next call finds metadataDirty set, clears it and queries.
     */
    @Override
    public void metadataChanged(Metadata metadata) {
        Log.deb("metadataChanged");
                if (metadataDirty == null) {
                    if (metadata.hasFilter() && metadata.getFilter().isInteractive()) {
                        // Interactive filter: hand over to the parameter function instead of querying now
                        ResourceBundle bundle = ResourceBundle.getBundle(
                                Environment.get().getClientBundleName(),
                                Environment.get().getLocale());

                        BusinessMethodDescriptor bm = new BusinessMethodDescriptor(
                                "com.ixnovia.plaant.metadata.FilterParametersInteractive",
                                ResourceBundleHelper.getString(bundle, "InteractiveFilterParameters"),
                                null,
                                null);
                        // Flagged as a system function before it is passed to the web environment.
                        bm.setSystemFunction(true);
                        try {
                            // If cloning fails, the error is only logged and the code falls
                            // through to the server query below.
                            metadataDirty = (Metadata) metadata.clone();
                            String pars = "?deskName=" + getDeskName();
                            pars += "&func_name=" + bm.getID();
                            pars += "&start_needed=true";
                            ((WebEnvironment)environment).setBm(bm);
                            return;
                        } catch (CloneNotSupportedException e) {
                            Log.err(e);
                        }
                    }
                } else {
                    // Here metadataDirty should be equal to now dirty metadata.
                    // Set the flag to null and continue normaly.
                    metadataDirty = null;
                }
                // The domain is set to the original desk name before the query, so the server
                // searches that desk's records.
                metadata.setDomain(new DomainImpl(originalDeskName));
                // otherwise - execute the server call
                try {
                    try {
                         // The key list returned by the server replaces keyList; the query runs
                         // against a new, empty memory container, not the shared one.
                         keyList = server.metadataChanged(metadata, getCallSequence(), getReferrer(), new PlaantMemoryContainer(), false, true);
                    } catch (QueryException ex) {
                        // A query error is shown as a session message, keyList keeps its old value
                        // and the method carries on.
                        Messages.addMessage(ex.getMessage(), ((WebEnvironment)environment).getSession());
                    }
                } catch (RemoteException ex) {
                    // RemoteException is wrapped, ending the call before mtd is set.
                    throw new RuntimeException(ex);
                }
                // Set even when the query failed with a QueryException.
                mtd = metadata;
        
        fireRecordTableModelChanged(RecordTableModelEvent.METADATA_CHANGED, -1, -1, null);
    }


    /**
     * Changes newServerList in place and returns it: transient keys from the current list are
     * appended after the server keys, and server keys equal to a key flagged deleted locally are
     * flagged deleted too, for example current [T1(transient), K2(deleted)] and server [K1, K2]
     * give [K1, K2(deleted), T1].
     */
    private List adjustKeyList(List currentKeyList, List newServerList) {
        ArrayList deletedKeys = new ArrayList();
        for (Iterator it = currentKeyList.iterator(); it.hasNext();) {
            PlaantUniqueKey puk = (PlaantUniqueKey) it.next();
            if (puk.isTransient()) {
                newServerList.add(puk);
            } else if (puk.isDeleted()) {
                deletedKeys.add(puk);
            }
        }
        for (Iterator it = newServerList.iterator(); it.hasNext();) {
            PlaantUniqueKey puk = (PlaantUniqueKey) it.next();
            // The match uses equals through contains, so an equal key instance from the server
            // also picks up the deleted flag.
            if (deletedKeys.contains(puk)) {
                puk.setDeleted(true);
            }
        }
        return newServerList;
    }


    /**        *        Updates changes made in recordConnector        *        @param recordConnector record connector with new data        */
    @Override
    public void update(RecordConnector recordConnector) {
        // The record must already be in the shared container under the connector's key; its
        // connector is replaced and the record written back with container.update.
        try {
            PlaantUniqueKey puk = recordConnector.getPrimaryKey();
            Container container = containerLayerModel.getPlaantMemoryContainer();
            PlaantRecord record = (PlaantRecord) container.get(puk);
            record.setConnector(recordConnector);
            container.update(record);
        } catch (ContainerException e) {
            Log.err(e);
            // Logged and then rethrown unchecked, because the signature allows no checked
            // exception.
            throw new RuntimeException(e);
        }
    }


    /**        *        Not supported by this model        *        @param rowPK        row to undo changes        */
    @Override
    public void undoChanges(PlaantUniqueKey rowPK) {
        throw new UnsupportedOperationException("Unsupported");
    }

    /**        *        creates new row        *        @return        primary key of newly created record    *        @throws ApplicationErrorException if found problem on server side (form evaluation)        */
    @Override
    public PlaantUniqueKey create() throws AddException, ApplicationErrorException {
        try {
            Container container = containerLayerModel.getPlaantMemoryContainer();
            // A transient key marks the row as new and not yet known to the server.
            PlaantTransientKeyImpl key = new PlaantTransientKeyImpl(new DomainImpl(originalDeskName));
            RecordConnector newConnector = new RecordConnectorImpl();
            newConnector.setPrimaryKey(key);

            DbObject dbObject = environment.getBrowser().findObject(originalDeskName);
            // The record is built with a link to the master key and field, so it belongs to this
            // sub-list.
            PlaantRecord plaantRecord = PlaantRecordFactory.createRecord(ownerPK, ownerFieldId, originalDeskName, newConnector, dbObject, container, environment.getBrowser());
            // The record is inserted before its key is added to the master's field, so the new row
            // already has a record when the row count and row keys include it.
            container.insert(plaantRecord);

            UniqueKey puk = ownerPK;
            PlaantRecord masterRec = (PlaantRecord) container.get(puk);
            TableField tfield = (TableField) masterRec.getField(ownerFieldId);
            // Adding the key to the master's table field is what makes the new record appear as a
            // row.
            tfield.addKey(key);

            ContainerCreatorForNewRecord creator = new ContainerCreatorForNewRecord(originalDeskName, environment.getBrowser(), server, newConnector, getCallSequence(), getReferrer(), (PlaantMemoryContainer) container);
            // Creates the basic records the new record needs in the same shared container.
            creator.createBasicRecords();

            // repeated forms also need their child records created
            if (this.repeatedFormName != null) {
                Form form = PlaantUtilities.lookUpForm(environment.getBrowser(), originalDeskName, repeatedFormName);
                // Lets the repeated form's children build their records through the same creator.
                form.acceptChildren(creator, container);
            }
            // Runs the server's local create trigger on the container for the new key before the
            // row is reported created.
            container = (PlaantMemoryContainer) server.fireCreateLocalTrigger(container, key, this.getCallSequence(), this.getReferrer());
            afterCreateRow(key);
            return key;
        } catch (AddException ex) {
            throw ex;
        } catch (ApplicationErrorException er) {
            throw er;
        } catch (Exception e) {

            throw new RuntimeException(e);
        }
    }


    /**        *        copies data from row <code>rowPK</code> to new row        *        @param rowPK            row primary key to copy data from        *        @return            new row primary key, or null if copying failed        */
    @Override
    public PlaantUniqueKey copy(PlaantUniqueKey rowPK) throws AddException, RecordNotFoundException {
        try {
            Container container = containerLayerModel.getPlaantMemoryContainer();
            PlaantTransientKeyImpl key = new PlaantTransientKeyImpl(new DomainImpl(originalDeskName));
            // copy main record
            PlaantRecord from = (PlaantRecord) container.get(rowPK);
            // Only the main record is shallow-copied under the new key; unlike create, no basic or
            // child records are built.
            PlaantRecord to = PlaantUtilities.createShallowCopy(from, key);
            container.insert(to);

            UniqueKey puk = ownerPK;
            PlaantRecord masterRec = (PlaantRecord) container.get(puk);
            TableField tfield = (TableField) masterRec.getField(ownerFieldId);
            // The copy becomes a row the same way as in create, by adding its key to the master's
            // table field.
            tfield.addKey(key);

            afterCreateRow(key);
            return key;
        } catch (Exception e) {
            // Every failure, including a source record that cannot be found, is reported as
            // AddException.
            throw new AddException(e);
        }
    }


    /**        *        removes row specified by <code>rowPK</code>        *        @param rowPK row record to remove        */
    @Override
    public synchronized void remove(PlaantUniqueKey rowPK) throws DeleteException {
        // Synchronized so two removals do not scan and change the container's references at the
        // same time.
        PlaantUniqueKey puk;
        Container container = containerLayerModel.getPlaantMemoryContainer();
            UniqueKey key = rowPK;
            try {
                // A key not in the container skips removal, but references to it are still cleared
                // below.
                if (container.exists(key)) {
                    container.remove(key);
                }
                // clear references to the removed record in all remaining records
                Iterator it = ((PlaantMemoryContainer)container).getData().keySet().iterator();
                while (it.hasNext()) {
                    puk = (PlaantUniqueKey)it.next();
                    RecordConnector rc = ((PlaantRecord)container.get(puk)).getConnector();
                    for (Iterator itFields = rc.getFields().iterator(); itFields.hasNext();) {
                        FieldConnector fc = (FieldConnector)itFields.next();
                        Object value = fc.getValue();
                        if (value instanceof PlaantUniqueKey) {
                            PlaantUniqueKey refPuk = (PlaantUniqueKey)value;
                            if (refPuk.equals(rowPK)) {
                                fc.setValue(null);
                            }
                        } else if (value instanceof PrimaryKeyCollection) {
                            PrimaryKeyCollection pkc = (PrimaryKeyCollection)value;
                            for (Iterator it1 = pkc.getPrimaryKeys().iterator(); it1.hasNext();) {
                                PlaantUniqueKey pukInCol = (PlaantUniqueKey)it1.next();
                                if (pukInCol.equals(rowPK)) {
                                    pukInCol.setDeleted(true);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is wrapped unchecked instead of being reported as DeleteException.
                throw new RuntimeException(e);
            }
    }


    /**        *        Not supported by this model        *        @param rm listener to add        */
    @Override
    public void addRecordMediatorListener(RecordMediator rm) {
        // Always throws, like the other record mediator methods.
        throw new UnsupportedOperationException("Unsupported");
    }


    /**        *        Not supported by this model        *        @param rm listener to remove        */
    @Override
    public void removeRecordMediatorListener(RecordMediator rm) {
        // Always throws.
        throw new UnsupportedOperationException("Unsupported");
    }


    /**
     * This and the other navigation methods below do nothing in this model.
     */
    @Override
    public void first() {
    }

    @Override
    public void previousFast() {
    }

    @Override
    public void previous() {
    }

    @Override
    public void next() {
    }

    @Override
    public void current() {
    }

    @Override
    public void nextFast() {
    }

    @Override
    public void last() {
    }


    /**
     * Method that is called from Table
     * when a field in the row is changed by user;
     * forwards to the owning record table model
     * @param event
     */
    @Override
    public void formDataChanged(FormDataChangedEvent event) throws ApplicationErrorException {
        // Change handling belongs to the owning record table model, so the event is passed on
        // unchanged and its ApplicationErrorException propagates.
        containerLayerModel.getRecordTableModel().formDataChanged(event);
    }

    @Override
    public void update(PlaantMemoryContainer container) {
        // Always throws; the container is changed through create, copy, remove and update instead.
        throw new UnsupportedOperationException("Unsupported");
    }

    @Override
    public void rowUpdated(NewsEvent newsEvent) {
        // The event source must be a PlaantUniqueKeyImpl; its metastate is cleared for every event
        // type before the type is checked.
        PlaantUniqueKeyImpl puk = (PlaantUniqueKeyImpl) newsEvent.getSource();
        puk.setMetastate(null);
        if (newsEvent.getEventType() == NewsEvent.ROW_UPDATE) {
            // On a row update the key map entry is refreshed; on a delete the key's record
            // connector is dropped from the environment cache; other event types only clear the
            // metastate.
            updateKeyMap(puk);
        } else if (newsEvent.getEventType() == NewsEvent.ROW_DELETE) {
            environment.getRecordConnectorCache().remove(puk);
        }
    }

    public void setRepeatedFormName(String repeatedFormName) {
        // Must be set before create is called to take effect for the new row; null turns off the
        // repeated form step.
        this.repeatedFormName = repeatedFormName;
    }
}
