/*
 * Presents a table field's child records as a fixed, indexed list whose keys are merged once in
 * the constructor. The merge takes the parent's key collection and, when the parent is persistent,
 * the keys from the database. Each getRecord call fetches the record lazily through the
 * RecordNavigator and appends a TABLE node for the parent and field to its path.
 */
package com.ixnovia.plaant.businessFunctions.impl;

import com.ixnovia.plaant.businessFunctions.RecordNavigator;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.RecordPathNode;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;

import java.util.ArrayList;
import java.util.List;

public class RecordsArrayImpl implements RecordsArray {	
	
	/**
	 * Static, so it affects every instance: when true, the constructor throws
	 * IllegalStateException if two non-transient keys share a primary key value.
	 */
	public static boolean DEBUG = false;
	
	private PlaantRecord parentRec;
	private String fieldId;
	private String tabFullDeskName;
	private RecordNavigator navigator;
	/**
	 * readRecord copies this path into a RecordPathNode array, so each element must be a
	 * RecordPathNode.
	 */
	private Object[] parentPath;
	private Desk desk;
	private PrimaryKeyCollection pkcol;
	
	/**
	 * Fixed at construction; getSize and the indexes refer to it, so later changes to the parent
	 * field are not seen.
	 */
	private List workingKeys = new ArrayList();
	
	
	public RecordsArrayImpl(PrimaryKeyCollection collection, Desk desk, PlaantRecord parentRec, String fieldId, RecordNavigator nav, String tabFullDeskName, Object[] parentPath) {
		this.desk = desk;
		this.parentRec = parentRec;
		this.fieldId = fieldId;
		this.navigator = nav;
		this.tabFullDeskName = tabFullDeskName;
		this.parentPath = parentPath;	
		
		try {
			// Synchronization below acts on this clone, not on the passed collection object.
			this.pkcol = (PrimaryKeyCollection)collection.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}	
		
		List fromPlaantSyncMechanism = null;
		
		fromPlaantSyncMechanism = pkcol.getPrimaryKeys();
		
		// for transient Record do not perform database synchronization
		if(!parentRec.getKey().isTransient()){		
			pkcol.getPrimaryKeys(desk, (PlaantUniqueKey)parentRec.getKey(), fieldId, null);
		}
			
		List fromDatabase = pkcol.getPrimaryKeys();
		
		// add all keys loaded from database
		for(int i = 0; i < fromDatabase.size(); i++){
			PlaantUniqueKey puk = (PlaantUniqueKey)fromDatabase.get(i);
			workingKeys.add(puk);
			
			//remove the same key from fromPlaantSync collection if present
			if(fromPlaantSyncMechanism.contains(puk)){
				fromPlaantSyncMechanism.remove(puk);
			}	
		}
		
		// add keys from plaant synchronization mechanism
		while(!fromPlaantSyncMechanism.isEmpty()){
			workingKeys.add(fromPlaantSyncMechanism.remove(0));
		}
		
		if (DEBUG) {
			checkCollection();
		} 
		
	}
			
			
	private void checkCollection() {
		List numbersList = new ArrayList();
		
		for (int i = 0; i < workingKeys.size(); i++) {
			PlaantUniqueKey puk = (PlaantUniqueKey)workingKeys.get(i);
			if (!puk.isTransient()) {
				Object realPk = puk.getPrimaryKey();
				if (numbersList.contains(realPk)) {
					throw new IllegalStateException("kolekce obsahuje dva stejne klice !!!!  "); 
				} else {
					numbersList.add(realPk);
				}
			}
					
		}
		
	}
	
	/**
	 * An index outside 0..getSize()-1 throws IndexOutOfBoundsException, and an unresolvable key
	 * becomes an IllegalStateException.
	 */
	protected Record readRecord(int index){
		try { 
			
			PlaantUniqueKey puk = (PlaantUniqueKey)workingKeys.get(index);
					
			
			PlaantRecord rec = (PlaantRecord)navigator.getRecord(puk);
			
			RecordPathNode[] newParPath = new RecordPathNode[parentPath.length + 1];
			System.arraycopy(parentPath, 0, newParPath, 0, parentPath.length);
			RecordPathNode newNode = new RecordPathNode(parentRec, fieldId, Field.TABLE);  
			newParPath[parentPath.length] = newNode;
			rec.setParentPath(newParPath);
			
			PlaantMemoryContainer container = (PlaantMemoryContainer)navigator.getContainer();
				
			return rec;
		} catch (RecordNotFoundException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public Record getRecord(int index) {
		return  readRecord(index);
	}
	
	public int getSize() {
		
		return workingKeys.size();
	}

}
