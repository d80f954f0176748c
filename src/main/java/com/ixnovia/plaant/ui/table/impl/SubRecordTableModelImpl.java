/*
 * Record table model for records held in an owner record's table field, all kept in the layer
 * model's in-memory container. create and copy insert a record under a new transient key and add
 * that key to the owner record's TableField (ownerPK, ownerFieldId). remove takes the key out of
 * the container and the field, and update writes a record back and notifies its bound mediator.
 * Metadata changes reload keyList through the desk. Navigation, selection, cell access and undo
 * throw UnsupportedOperationException, and the table-change and panel-activation hooks do nothing.
 */
package com.ixnovia.plaant.ui.table.impl;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.desk.RecordConnectorImpl;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.PlaantRecordFactory;
import com.ixnovia.plaant.desk.container.impl.PlaantTransientKeyImpl;
import com.ixnovia.plaant.desk.container.impl.PlaantUniqueKeyImpl;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.Table;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.ui.table.FormDataChangedEvent;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

public class SubRecordTableModelImpl extends AbstractRecordTableModel {

	/**
	 * Sets the base fields directly instead of calling a two-argument base constructor. server is
	 * the environment's desk, used for the remote calls in metadataChanged and create, and
	 * originalDeskName is the name from getDeskOriginalName, used for key domains and for the
	 * DbObject lookup.
	 */
	public SubRecordTableModelImpl(String deskName, Environment environment) {
		this.deskName = deskName;
		this.originalDeskName = PlaantUtilities.getDeskOriginalName(deskName);
		this.environment = environment;
		server = environment.getDesk();
	}
		
	/**
	 * Panel, table, history, cell and current-row access throw UnsupportedOperationException, so
	 * any caller that relies on them cannot use this model.
	 */
	public void setCurrentPanelIndex(int panelIndex) {
		throw new UnsupportedOperationException("Unsupported");
	}
	
	public void setTable(Table tbl) {
		throw new UnsupportedOperationException("Unsupported");
	}

	public int getCurrentPanelIndex() {
		throw new UnsupportedOperationException("Unsupported");
	}

	public int getFirstMatch(int column, Object value) {
		throw new UnsupportedOperationException("Unsupported");
	}

	public Table getTable() {
		throw new UnsupportedOperationException("Unsupported");
	}

	public Desk getHistory() {
		throw new UnsupportedOperationException("Unsupported");
	}

	public void setHistory(Desk history) {
		throw new UnsupportedOperationException("Unsupported");
	}

	public FieldConnector getFieldConnectorAt(int rowIndex, int columnIndex) {
		throw new UnsupportedOperationException("Unsupported");
	}

	public String getRowRepresentative(int rowIndex) {
		throw new UnsupportedOperationException("Unsupported");
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		throw new UnsupportedOperationException("Unsupported");
	}

	public PlaantUniqueKey getCurrentPrimaryKey() {
		throw new UnsupportedOperationException("");
	}

	public Collection getSelectedPrimaryKeys() {
		throw new UnsupportedOperationException("Unsupported");
	}

	
	/**
	 * Left empty, so table-change events are not passed on to listeners.
	 */
	public void fireRecordTableModelChanged(int eventType, int selectedRow, int selectedColumn, String commonInfo) {
	}
	
	public void fireRecordActivated() {
		// Only mediators bound to a primary key are activated; unbound ones are skipped.
		if (recordMediatorListeners != null) {			
			for (Iterator itRm = recordMediatorListeners.iterator(); itRm.hasNext(); ) {		    
			    RecordMediator rm = (RecordMediator) itRm.next();
			    if (rm.getPrimaryKeyBind() == null) continue;
			    rm.fireRecordActivated();
			}
		}		
	}

    /**
     * The per-panel variant does nothing, unlike the no-argument one above.
     */
    public void fireRecordActivated(int panel) {
	}
	
	
    public void fireRecordModified(PlaantUniqueKey recordPK) {
        if (recordMediatorListeners != null) {
        	for (Iterator itRm = recordMediatorListeners.iterator(); itRm.hasNext(); ) {            
                RecordMediator rm = (RecordMediator) itRm.next();
                // A null recordPK matches no mediator, so nothing is fired.
                if (rm == null || recordPK == null || 
                  !recordPK.equals(rm.getPrimaryKeyBind())) continue;
                rm.fireRecordModified();
                // Stops at the first mediator bound to recordPK, so at most one mediator is
                // notified even if several share the key.
                return;
            }
        }
    }
		
	public void fireRecordModified(int panel, PlaantUniqueKey recordPK) {
		throw new UnsupportedOperationException("Unsupported");
	}
	
	public void metadataChanged(Metadata metadata) {
        Log.deb("metadataChanged");
        try {
            try {
                // The desk returns the new key list for the given metadata, built against an empty
                // memory container.
                keyList = server.metadataChanged(metadata, 
                    getCallSequence(), getReferrer(), new PlaantMemoryContainer(), false, true);
            } catch(QueryException ex) {
                // On a query failure the old keyList is kept and an error dialog is shown, yet mtd
                // below still switches to the new metadata.
                MessageDialog.error(ex, LayerManagerController.get().getMainFrame());
            }
            mtd = metadata;
        } catch (RemoteException ex) {
            // Remote failures are rethrown unchecked, leaving both keyList and mtd unchanged.
            throw new RuntimeException(ex);
        }
	}
    
    
    public void update(RecordConnector recordConnector) {
        try {
            PlaantUniqueKey puk = recordConnector.getPrimaryKey();
            Container container = layerModel.getPlaantMemoryContainer();
            // The record is taken from the layer container by the connector's key and handed
            // straight back to update, which commits it there before the bound mediator is
            // notified.
            PlaantRecord record = (PlaantRecord) container.get(puk);
            container.update(record);
            fireRecordModified(puk);
        } catch (ContainerException e) {
            Log.err(e);
            throw new RuntimeException(e);
        }
    }
    
	public void undoChanges(PlaantUniqueKey rowPK) {
		throw new UnsupportedOperationException("Unsupported");
	}
	
    public PlaantUniqueKey create() throws AddException, ApplicationErrorException {    	
    	try {
    		Container container = layerModel.getPlaantMemoryContainer();        	
    		// A new transient key in the domain of the original desk name identifies the row until
    		// it is stored.
    		PlaantTransientKeyImpl key = new PlaantTransientKeyImpl(new DomainImpl(originalDeskName));
    	    RecordConnector newConnector = new RecordConnectorImpl();
    		newConnector.setPrimaryKey(key);
    		DbObject dbObject = environment.getBrowser().findObject(originalDeskName); 
    		
    		// Create the new record for the BEFORE CREATE LOCAL trigger
    		PlaantRecord plaantRecord = PlaantRecordFactory.createRecord(ownerPK, ownerFieldId, originalDeskName, 
    				newConnector, dbObject, container, environment.getBrowser());
    		container.insert(plaantRecord);    		 
    		
    		// Invoke synchronous local trigger before
    		container = (PlaantMemoryContainer) server.fireCreateLocalTrigger(container, 
    				key, getCallSequence(), getReferrer());
    		layerModel.setPlaantMemoryContainer((PlaantMemoryContainer) container);
    		UniqueKey puk = ownerPK;
    		PlaantRecord masterRec = (PlaantRecord) container.get(puk);
    		TableField tfield = (TableField) masterRec.getField(ownerFieldId);
    		// Linking the key into the owner's table field is what makes the new row part of the
    		// owner record.
    		tfield.addKey(key);
    		afterCreateRow(key);
    		return key;
    	} catch (ApplicationErrorException er) {    		
    		// ApplicationErrorException and AddException pass through unchanged; every other
    		// exception is logged and wrapped in a RuntimeException.
    		throw er;
    	} catch (AddException ex) {
    		throw ex;
    	} catch (Exception e) {
    		Log.err(e);
    		throw new RuntimeException(e);
    	}
        
    }
    
	public PlaantUniqueKey copy() throws AddException, RecordNotFoundException {
		throw new UnsupportedOperationException("Unsupported");
	}
	
    /**
     * Makes a shallow copy of the rowPK record under a fresh transient key and links it to the
     * owner record like create does, but no local trigger runs.
     */
    public PlaantUniqueKey copy(PlaantUniqueKey rowPK) throws AddException, RecordNotFoundException {
    	try {
        	Container container = layerModel.getPlaantMemoryContainer();        	
        	PlaantTransientKeyImpl key = new PlaantTransientKeyImpl(new DomainImpl(originalDeskName));
        	PlaantRecord from = (PlaantRecord) container.get(rowPK);
        	PlaantRecord to = PlaantUtilities.createShallowCopy(from, key);        	
        	container.insert(to);        	
        	UniqueKey puk = ownerPK;
    		PlaantRecord masterRec = (PlaantRecord) container.get(puk);
    		TableField tfield = (TableField) masterRec.getField(ownerFieldId);
    		tfield.addKey(key);
    		afterCreateRow(key);
    		return key;
    	} catch(Exception e) {
    		// Every failure, such as a missing source record, surfaces as an AddException.
    		throw new AddException(e);
    	}
    }
    
	public void remove() throws DeleteException {
		throw new UnsupportedOperationException("Unsupported");
	}   	
	
    /**
     * Synchronized so concurrent removals cannot interleave their container and owner-field
     * updates.
     */
    public synchronized void remove(PlaantUniqueKey rowPK) throws DeleteException {
		Container container = layerModel.getPlaantMemoryContainer();
		try {
			// A key that is not in the container is tolerated: the owner field is still cleaned
			// and the deletion still fired.
			if (container.exists(rowPK)) {
				container.remove(rowPK);				
			}
			// get unique key of owner record
			UniqueKey muk = ownerPK;
			// get master record
	        Record record = container.get(muk);
	        TableField tfield = (TableField) record.getField(ownerFieldId);
	        tfield.removeKey(rowPK);
			afterDeleteRow(rowPK, -1);
		} catch(Exception e) {
			// Any failure, even one that DeleteException could express, is wrapped in a
			// RuntimeException.
			throw new RuntimeException(e);
		}
    }		
    	
	protected void afterDeleteRow(PlaantUniqueKey rowPK, int rowIdx) {
		// The row's position is not tracked here, so -1 is passed as both bounds of the deletion
		// event.
		fireTableRowsDeleted(rowIdx, rowIdx);
	}

	protected void afterCreateRow(PlaantUniqueKey rowPK) {
		// As with deletion, -1 is passed for both bounds because the inserted row's index is not
		// computed.
		fireTableRowsInserted(-1, -1);
	}
	
	// ------------------------------------------- Unsupported Methods from TableDataModel
    public void goToRow(int rowIndex) {}
	
	/**
	 * Record navigation does not apply to nested rows and throws.
	 */
	public void first() {
		throw new UnsupportedOperationException("Unsupported");
	}
    
	public void previousFast() {
		throw new UnsupportedOperationException("Unsupported");
	}
	
	public void previous() {
		throw new UnsupportedOperationException("Unsupported");
	}
	
	public void next() {
		throw new UnsupportedOperationException("Unsupported");
	}
	
	public void current() {
		throw new UnsupportedOperationException("Unsupported");
	}
	
	public void nextFast() {
		throw new UnsupportedOperationException("Unsupported");
	}
	
	public void last() {
		throw new UnsupportedOperationException("Unsupported");
	}
	
	// --------------------------------------------	
	
	public void formDataChanged(FormDataChangedEvent event) {
		// Form edits are not handled by this model.
		throw new UnsupportedOperationException("Unsupported");
	}
	
	
	// ---------------------------------------- Remote Message refreshing
	public void update(PlaantMemoryContainer container) {
		// Bulk container refresh from remote messages is not supported; only single-row events go
		// through rowUpdated.
		throw new UnsupportedOperationException("Unsupported");
    }
    
    public void rowUpdated(NewsEvent newsEvent) {
        PlaantUniqueKeyImpl puk = (PlaantUniqueKeyImpl) newsEvent.getSource();
        // The key's metastate is cleared before the key is used, both for the key map and for
        // cache removal.
        puk.setMetastate(null);
        if(newsEvent.getEventType() == NewsEvent.ROW_UPDATE) {
            // An update refreshes the key map entry, while a delete drops the cached record
            // connector; other event types only clear the metastate.
            updateKeyMap(puk);
        } else if(newsEvent.getEventType() == NewsEvent.ROW_DELETE) {
            environment.getRecordConnectorCache().remove(puk);
        }
    }
}
