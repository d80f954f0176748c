/*
 * Resolves and creates the records reachable from a parent record through its reference, table and
 * composite fields, all against one shared in-memory Container that setContainer must supply
 * first. A key already in the container is served from it. Any other persistent key becomes a new
 * record, built from a clone of the desk's RecordConnector and the DbObject that the DbBrowser
 * finds for the key's domain. Each navigated or created child gets its parent's RecordPathNode
 * array extended by one node naming the parent and field. The create methods insert the new
 * transient-keyed record, link it from the parent field and update the parent in the container.
 */
package com.ixnovia.plaant.businessFunctions.impl;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.RecordNavigator;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.EntityDescriptor;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.RecordConnectorImpl;
import com.ixnovia.plaant.desk.RefFieldMap;
import com.ixnovia.plaant.desk.container.ContainerCreatorForNewRecord;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.PlaantRecordFactory;
import com.ixnovia.plaant.desk.container.impl.PlaantTransientKeyImpl;
import com.ixnovia.plaant.desk.container.impl.RecordPathNode;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.InsertException;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

public class RecordNavigatorImpl implements RecordNavigator {

	/**
	 * Shared record store, null until setContainer runs; lookups, inserts, updates and removals
	 * all go through it.
	 */
	private Container container;
	private DbBrowser browser;
	private Desk desk;

	public RecordNavigatorImpl(Desk desk, DbBrowser browser) {
		this.browser = browser;
		this.desk = desk;
	}
	
	/**
	 * A transient key can only be resolved from the container, so a miss throws
	 * RecordNotFoundException. A persistent key already in the container returns that stored
	 * instance. Otherwise a plain record is built from desk data, and this method does not insert
	 * it.
	 */
	public Record getRecord(PlaantUniqueKey primaryKey) throws RecordNotFoundException {
			
		try {
			PlaantRecord rec;
			
			if (primaryKey instanceof PlaantTransientKeyImpl){
				PlaantTransientKeyImpl ptrans;
				ptrans = (PlaantTransientKeyImpl)primaryKey; 
				rec = (PlaantRecord)container.get(ptrans);
				if (rec != null) {
					return rec;
				} else {
					throw new RecordNotFoundException(primaryKey);	
				}
			}
			
			if (container.exists(primaryKey)) {
				rec = (PlaantRecord)container.get(primaryKey);
				
				return rec;
			} 
			
			
			String qName = primaryKey.getDomain().getQName();
			DbObject dbObject = browser.findObject(qName);

			//create plain record
			RecordConnector rconn = desk.getRecordConnector(primaryKey);
			
			// The record is given the result of clone, not the connector object the desk returned.
			rconn = (RecordConnector)rconn.clone();
		
			rec = PlaantRecordFactory.createPlainRecord(primaryKey.getDomain().getQName(), rconn, dbObject, container);
	
			return rec;
		
		} catch (RecordNotFoundException e) {
			// Rethrown as is so callers still get the checked exception; otherwise the generic
			// catch below would wrap it in a RuntimeException.
			throw e;
		} catch (Exception e) {
			Log.err(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns null for an empty reference, and returns a record already in the container without
	 * touching its parent path. Otherwise it builds a plain record from a cloned desk connector
	 * and the DbObject of the domain's original desk name, then appends a REFERENCE node to the
	 * parent's path.
	 */
	public Record getReferencedRecord(Record parentRec, String refFldName) {
		
		try {
			ReferenceField refField = (ReferenceField)parentRec.getField(refFldName);
			PlaantUniqueKey uk = (PlaantUniqueKey)refField.getKey();
			
			if (uk == null) {
				// Reference field is empty
				return null;
			} 

			if (container.exists(uk)) {
				return container.get(uk);
			}		
			String origDeskName = PlaantUtilities.getDeskOriginalName(uk.getDomain().getQName()); 
			DbObject refDbObject = browser.findObject(origDeskName);
			RecordConnector pconn = ((PlaantRecord)parentRec).getConnector();

			String oldQname = uk.getDomain().getQName();
			
			RecordConnector rconn = desk.getRecordConnector(uk);
	
		
			rconn = (RecordConnector)rconn.clone();
		
			PlaantRecord rec = PlaantRecordFactory.createPlainRecord(uk.getDomain().getQName(), rconn, refDbObject, container);
			
			
			RecordPathNode[] parentPath = ((PlaantRecord)parentRec).getParentPath();
			// With a parent path of length 2, the new array has length 3: indexes 0 and 1 are
			// copied and this parent's node goes to index 2, so the path runs from the outermost
			// ancestor to the direct parent.
			RecordPathNode[] newParPath = new RecordPathNode[parentPath.length + 1];
			System.arraycopy(parentPath, 0, newParPath, 0, parentPath.length);
			RecordPathNode newNode = new RecordPathNode(parentRec, refFldName, Field.REFERENCE);  
			newParPath[parentPath.length] = newNode;
			rec.setParentPath(newParPath);
	
			return rec;
	
		} 
		catch (Exception e) {
			Log.err(e);
			throw new RuntimeException(e);
		}
		
	}
	
	
	/**
	 * Synchronizes the field's key collection from the desk for the parent's key and returns its
	 * main key. When the connector holds no collection, a fresh one is used only locally and is
	 * not stored back.
	 */
	public PlaantUniqueKey getMainPrimaryKey(Record parentRec, String tabFldName) {
		PlaantRecord record = (PlaantRecord) parentRec;
		
		PrimaryKeyCollection collection = (PrimaryKeyCollection)record.getConnector().getFieldConnector(tabFldName).getValue();
		if (collection == null) {
			collection  = new PrimaryKeyCollection();  
		}
		
		collection.getPrimaryKeys(desk, (PlaantUniqueKey)parentRec.getKey(), tabFldName, null);
		return collection.getMainPrimaryKey();
	}
	
	/**
	 * Hands the field's key collection, or an empty one, to a RecordsIteratorImpl together with
	 * this navigator, the member's target class and the parent path. The parent DbObject is looked
	 * up by the record's domain name as it stands.
	 */
	public RecordsIterator getTableRecords(Record parentRec, String tabFldName) {
			
		try {
			PlaantRecord record = (PlaantRecord) parentRec;
			
			PrimaryKeyCollection collection = (PrimaryKeyCollection)record.getConnector().getFieldConnector(tabFldName).getValue();
			if (collection == null) {
				collection  = new PrimaryKeyCollection();  
			}
			
			String qName = parentRec.getDomain().getQName();
			DbObject parentDbObject = browser.findObject(parentRec.getDomain().getQName());		
			String tabFullDeskName = parentDbObject.getMember(tabFldName).getRefClass();
			
			return new RecordsIteratorImpl(collection, desk, record, tabFldName, this, tabFullDeskName, ((PlaantRecord)parentRec).getParentPath());
			
		}
		catch (RemoteException e) {
			throw new RuntimeException(e);
		}
			
	}
		

	/**
	 * Returns the record for the first key in the union of in-memory keys and keys synced from the
	 * database, with a COMPOSITE node appended to its path. A missing collection logs and returns
	 * null. An empty union makes itMain.next() throw NoSuchElementException, which surfaces
	 * wrapped in a RuntimeException.
	 */
	public Record getCompositeRecord(Record parentRec, String cmpFldName) {


		try {
			PlaantRecord record = (PlaantRecord) parentRec;
			
			PrimaryKeyCollection collection = (PrimaryKeyCollection)record.getConnector().getFieldConnector(cmpFldName).getValue();
			if (collection == null) {
				Log.err("Composite field has no content, cannot obtain it's Record.");
				return null;
			}
				
			
			String qName = parentRec.getDomain().getQName();
			String origDeskName = record.getKey().getDomain().getQName();	
			DbObject parentDbObject = browser.findObject(origDeskName);
			String tabFullDeskName = parentDbObject.getMember(cmpFldName).getRefClass();
			
			// Snapshot taken before synchronization, so keys not yet in the database can be added
			// back afterwards.
			List existingKeys = collection.getPrimaryKeys();

			// for dynamic composite field
			// if parent Record is not transient do synchronization 
			if(!parentRec.getKey().isTransient()){
			
				collection.getPrimaryKeys(desk, (PlaantUniqueKey)parentRec.getKey(), cmpFldName, null);
			}
			
			List origKeys = collection.getPrimaryKeys();

			Iterator itExisting = existingKeys.iterator();
			while(itExisting.hasNext()){
				PlaantUniqueKey key= (PlaantUniqueKey)itExisting.next();
				
				// Appends only keys missing after synchronization, so database keys stay first and
				// none repeats.
				if(!origKeys.contains(key)){
					origKeys.add(key);
				}
			}
			
			//get the first UK from union of keys in memory and keys in database 
			Iterator itMain = origKeys.iterator();
			PlaantUniqueKey key = (PlaantUniqueKey)itMain.next();
			
			Record rec = getRecord(key);
			RecordPathNode[] newParPath = new RecordPathNode[record.getParentPath().length + 1];
			System.arraycopy(record.getParentPath(), 0, newParPath, 0, record.getParentPath().length);
			
			// setParentPath changes whatever instance getRecord returned, which may be the one
			// already stored in the container.
			RecordPathNode pnode = new RecordPathNode(record, cmpFldName, Field.COMPOSITE);
			newParPath[record.getParentPath().length] = pnode;
			
			((PlaantRecord)rec).setParentPath(newParPath);

			return rec;
				
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
			
	}

	//add a parent record into a record container
	private void addParentsIntoContainer(PlaantRecord plaantRecord){
		try {
		
			// Inserts parents from index 0 upward, outermost ancestor first, and skips any key the
			// container already holds. Failures are only logged, so the caller goes on to insert
			// the child regardless.
			RecordPathNode[] parPath = plaantRecord.getParentPath();
			for(int i = 0; i < parPath.length; i++){
				
					Record prec = parPath[i].getParentRecord();
					if(!container.exists(prec.getKey())){
						container.insert(prec);
					}
			}
		} catch (Exception e) {
			Log.err(e);
		}
		
	}
	

	
	
	/**
	 * Creates an empty record of the field's target class under a fresh transient key and points
	 * the parent's reference at it. The record must go into the container, because getRecord
	 * resolves transient keys only from there and getReferencedRecord finds it through
	 * container.exists.
	 */
	public Record createReferencedRecord(Record parentRec, String refFldName) {
		
		try {
			PlaantUniqueKey parentUk =(PlaantUniqueKey)parentRec.getKey();
			String origDeskName = PlaantUtilities.getDeskOriginalName(parentUk.getDomain().getQName()); 
			DbObject parentDbObject = browser.findObject(origDeskName);
			DbField dbRefField = parentDbObject.getMember(refFldName);
			String refClass = dbRefField.getRefClass(); 
			
			DbObject refDbObject = browser.findObject(refClass);
			
			
			PlaantTransientKeyImpl key = new PlaantTransientKeyImpl(new DomainImpl(refClass));
			
			RecordConnector newConnector = new RecordConnectorImpl();
			newConnector.setPrimaryKey(key);
			
			PlaantRecord prec = PlaantRecordFactory.createPlainRecord(refClass, newConnector, refDbObject, container);
			
			RecordPathNode[] parentPath = ((PlaantRecord)parentRec).getParentPath();
			RecordPathNode[] refParentPath = new RecordPathNode[parentPath.length + 1];
			System.arraycopy(parentPath, 0, refParentPath, 0, parentPath.length);
			RecordPathNode pnode = new RecordPathNode(parentRec, refFldName, Field.REFERENCE);
			refParentPath[parentPath.length] = pnode;
			
			prec.setParentPath(refParentPath);

			container.insert(prec);
			
			ReferenceField referenceField = (ReferenceField)parentRec.getField(refFldName);
			referenceField.setKey(key);
				
			// Runs after the field change, so the container receives the parent that already holds
			// the new key.
			container.update(parentRec);
			
			return prec;
			
		} 
		catch (Exception e) {
			Log.err(e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Works like createReferencedRecord, but builds the record with createRecord, which also gets
	 * the parent key, field name and browser. The new key is added to the parent's table field,
	 * and creation logic then runs.
	 */
	public Record createTableRecord(Record parentRec, String tabFldName) {
		
		try {
			PlaantUniqueKey parentUk =(PlaantUniqueKey)parentRec.getKey();
			String origDeskName = PlaantUtilities.getDeskOriginalName(parentUk.getDomain().getQName()); 
			DbObject parentDbObject = browser.findObject(origDeskName);
			DbField dbRefField = parentDbObject.getMember(tabFldName);
			String refClass = dbRefField.getRefClass(); 
			
			DbObject refDbObject = browser.findObject(refClass);
			
			PlaantTransientKeyImpl key = new PlaantTransientKeyImpl(new DomainImpl(refClass));
			
			RecordConnector newConnector = new RecordConnectorImpl();
			newConnector.setPrimaryKey(key);
		
			PlaantRecord prec = PlaantRecordFactory.createRecord(parentRec.getKey(), tabFldName,refClass, newConnector, refDbObject, container, browser);
			
			RecordPathNode[] parentPath = ((PlaantRecord)parentRec).getParentPath();
			RecordPathNode[] refParentPath = new RecordPathNode[parentPath.length + 1];
			System.arraycopy(parentPath, 0, refParentPath, 0, parentPath.length);
			RecordPathNode pnode = new RecordPathNode(parentRec, tabFldName, Field.TABLE);
			refParentPath[parentPath.length] = pnode;
			
			prec.setParentPath(refParentPath);

			container.insert(prec);
			TableField referenceField = (TableField)parentRec.getField(tabFldName);
			referenceField.addKey(key);
			
			container.update(parentRec);


			
			//creates basic(unassigned) records based on binded collections
			ContainerCreatorForNewRecord creator = new ContainerCreatorForNewRecord(key.getDomain().getQName(), browser, desk, newConnector, null, null, (PlaantMemoryContainer)container);
			creator.createBasicRecords();
			
	
			// The desk trigger works on a clone whose navigator is cleared, and its returned
			// container replaces the live container's contents.
			PlaantMemoryContainer containerForDesk = (PlaantMemoryContainer)((PlaantMemoryContainer)container).clone();
			containerForDesk.setNavigator(null);
			
			//fire trigger
			PlaantMemoryContainer newData = (PlaantMemoryContainer)desk.fireCreateLocalTrigger(containerForDesk, key, null, null);
			
			((PlaantMemoryContainer)container).replaceContents(newData);
		
			return prec;
			
		} 
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Passes the connector value to KeysUtils.getAllKeys even when it is null, along with the
	 * member's target class.
	 */
	public UniqueKey[] getTableKeys(Record parentRec, String tabFldName) {
			
		try {
			PlaantRecord record = (PlaantRecord) parentRec;
			
			PrimaryKeyCollection collection = (PrimaryKeyCollection)record.getConnector().getFieldConnector(tabFldName).getValue();
			
			String qName = parentRec.getDomain().getQName();
			String origDeskName = record.getKey().getDomain().getQName();	
			DbObject parentDbObject = browser.findObject(origDeskName);
			String tabFullDeskName = parentDbObject.getMember(tabFldName).getRefClass();
			
			return KeysUtils.getAllKeys(collection, (PlaantRecord)parentRec, desk, tabFullDeskName, tabFldName, null);
			
		}
		catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The name passed on joins the key domain, field and target class with underscores; for
	 * example, domain Order, field items and class Item give Order_items_Item. The connector value
	 * must be a non-null PrimaryKeyCollection, since RecordsArrayImpl clones it.
	 */
	public RecordsArray getTableRecordsArray(Record parentRec, String tabFldName) {
		try {
			PlaantRecord record = (PlaantRecord) parentRec;
			
			PrimaryKeyCollection collection = (PrimaryKeyCollection)record.getConnector().getFieldConnector(tabFldName).getValue();
		
			
			String qName = parentRec.getDomain().getQName();
			String origDeskName = record.getKey().getDomain().getQName();	
			DbObject parentDbObject = browser.findObject(origDeskName);
			String tabFullDeskName = record.getKey().getDomain().getQName() + '_' + tabFldName + '_' + parentDbObject.getMember(tabFldName).getRefClass();
			
			return new RecordsArrayImpl(collection, desk, record, tabFldName, this, tabFullDeskName, ((PlaantRecord)parentRec).getParentPath());
			
			
		}
		catch (RemoteException e) {
			throw new RuntimeException(e);
		}
			
	}

	
	/**
	 * For each collection binding of rc's entity, and each outgoing reference that shares its
	 * refTable, it scans the container records in the binding's domain. It adds to rc's table
	 * field each record whose reference field of that name holds rc's key. For example, if Item#1
	 * references rc and Item#2 references another record, only Item#1's key is added.
	 */
	public void populateTabFields(Record rc) throws InsertException{
		
		try{ 
			/* for each outgoing reference check it's target record collection fields for reference back to this record */
			
			String deskName = rc.getDomain().getQName();
			EntityDescriptor desc = browser.getDescriptor(deskName);
			List referencesFrom = desc.getReferencesFrom();
			
			List collections = browser.getDescriptor(deskName).getCollections();
			int ll = collections.size();
			
	   
			// procházi bindy 
			for (int i = 0; i<ll; i++){
				RefFieldMap collection = (RefFieldMap)collections.get(i);
				Domain collectionDomain = new DomainImpl(collection.refClass);
				String collectionRTableName = collection.refTable;
				int lj = referencesFrom.size();
		
				// procházi reference
				for (int j = 0; j<lj; j++){
					RefFieldMap refFrom = (RefFieldMap)referencesFrom.get(j);			
					String refRTableName = refFrom.refTable;
					
					// jestli maji stejné refTable  
					if(refRTableName.equals(collectionRTableName)){
						// pokona projit všechny záznamy ve container  a  porovnavat kazdy, jestli se sového table ukazuje na rc
						int size = container.getSort(null, collectionDomain).getSize(); 
						// The size is read once, and each pass fetches the sorted view again to
						// get key k.
						for (int k = 0; k<size; k++){
						
							PlaantUniqueKey refFromPuk =(PlaantUniqueKey)container.getSort(null, collectionDomain).getKey(k); 
							PlaantRecord recordFrom = (PlaantRecord)container.get(refFromPuk);
							UniqueKey toCollectionPuk =recordFrom.getReferencedField(refFrom.name).getKey();
							if(toCollectionPuk != null)
								if(toCollectionPuk.equals(rc.getKey())){
						
									rc.getTableField(collection.name).addKey(refFromPuk);
								}
						}
								
					}
				}
			}
	
		}catch (Exception e) {
			Log.err(e);
			throw new RuntimeException(e);
		} 
	}
	
	
	
	/**
	 * Removal always goes through the container. A record that was only built from desk data is
	 * first inserted, with its ancestors ahead of it.
	 */
	public void removeTableRecord(Record parentRec, String tabFldName, UniqueKey uk) {
		
		try {
			Record rec = getRecord((PlaantUniqueKey) uk);
			if (!container.exists(rec.getKey())) {
				// Add parent records to the container first.
				addParentsIntoContainer((PlaantRecord)rec);			
				container.insert(rec);
			}
			container.remove(rec);
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * Same as removeTableRecord, for the record behind a reference field. When getReferencedRecord
	 * builds that record from desk data, its path ends in this reference, so the whole chain of
	 * ancestors gets inserted.
	 */
	public void removeReferencedRecord(Record parentRec, String tabFldName) {
		
		try {
			Record rec = getReferencedRecord(parentRec, tabFldName);
			// Nothing happens when the reference field holds no key.
			if (rec == null) {
				return;
			}
			if (!container.exists(rec.getKey())) {
				// Add parent records to the container first.
				addParentsIntoContainer((PlaantRecord)rec);			
				container.insert(rec);
			}
			container.remove(rec);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		
	}

	
	/**
	 * Must run before navigation; RecordsArrayImpl reads the container back through getContainer.
	 */
	public void setContainer(Container container) {
		this.container = container;
	}
	
	public Container getContainer() {
		return container;
	}
}
