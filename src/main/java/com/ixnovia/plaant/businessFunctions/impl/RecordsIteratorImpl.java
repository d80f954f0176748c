/*
 * Builds an ordered list of child record keys for one table field of a parent record, then hands
 * the records out one at a time. The constructor merges keys read from the desk with keys held in
 * a cloned PrimaryKeyCollection, then drops keys whose records are marked deleted. nextRecord
 * consumes workingKeys from the front and stamps each returned record with a parent path one node
 * longer than the one it was given.
 */
package com.ixnovia.plaant.businessFunctions.impl;

import com.ixnovia.plaant.businessFunctions.RecordNavigator;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.RecordPathNode;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecordsIteratorImpl implements RecordsIterator
{
	
	public static boolean DEBUG=false;
	
	private Desk desk;
	private PlaantRecord parentRec;
	private String fieldId;
	private RecordNavigator navigator;
	private String tabFullDeskName;
	private Object[] parentPath;
	private PrimaryKeyCollection pkcol;
	/**
	 * Keys still to be returned, in order: database keys first, then keys found only in the
	 * collection.
	 */
	private List workingKeys=new ArrayList();
	private PlaantUniqueKey mainPrimaryKey;
	
	public RecordsIteratorImpl(PrimaryKeyCollection collection, Desk desk, PlaantRecord parentRec, String fieldId, RecordNavigator nav, String tabFullDeskName, Object[] parentPath)
	{
		this.desk=desk;
		this.parentRec=parentRec;
		this.fieldId=fieldId;
		this.navigator=nav;
		this.tabFullDeskName=tabFullDeskName;
		this.parentPath = parentPath;
		
		try
		{
			// The collection is cloned so that later reads and removals go through this iterator's
			// own copy.
			pkcol = (PrimaryKeyCollection)collection.clone();
		}
		catch(CloneNotSupportedException cne)
		{
			throw new RuntimeException(cne);
		}
		
		List fromPlaantSyncMechanism = null;
		
		fromPlaantSyncMechanism = pkcol.getPrimaryKeys();
		
		mainPrimaryKey = pkcol.getMainPrimaryKey();
				
		if(!parentRec.getKey().isTransient())
		{
			List fromDatabase = null;
			
			fromDatabase = pkcol.getPrimaryKeys(desk, (PlaantUniqueKey ) parentRec.getKey(),fieldId,null);
			
			// The main key is re-read only if it was null before the database fetch.
			if(mainPrimaryKey==null)
				mainPrimaryKey = pkcol.getMainPrimaryKey();
			
			for (int i=0; i<fromDatabase.size();i++)
			{
				PlaantUniqueKey puk=(PlaantUniqueKey)fromDatabase.get(i);

				workingKeys.add(puk);
				
				// Database keys take priority. For example, database [A, B] and collection [B, C]
				// give workingKeys [A, B, C] with no duplicate B, since contains and remove use
				// equals.
				if(fromPlaantSyncMechanism.contains(puk))
					fromPlaantSyncMechanism.remove(puk);
				
				
			}
		}
		while(!fromPlaantSyncMechanism.isEmpty())
		{
			PlaantUniqueKey puk = (PlaantUniqueKey)fromPlaantSyncMechanism.remove(0);

			workingKeys.add(puk);
			
		}
		
		//filter deleted records....
		Iterator it = workingKeys.iterator();
		try
		{
			while(it.hasNext())
			{
				PlaantUniqueKey puk = (PlaantUniqueKey)it.next();
	
				PlaantRecord rec=(PlaantRecord)navigator.getRecord(puk);
				// A deleted key is removed through the iterator. If it was the main key,
				// getMainPrimaryKey later returns null.
				if(((PlaantUniqueKey)rec.getKey()).isDeleted())
				{
					it.remove();
					if(rec.getKey().equals(mainPrimaryKey))
						mainPrimaryKey=null;
				}
			 
			}

		}
		catch(RecordNotFoundException rnfe)
		{
			throw new RuntimeException(rnfe);
		}
	}

	
	public boolean hasMoreRecords()
	{
		return workingKeys.size()>0;
	}
	
	public Record nextRecord()
	{
		
		try
		{
			// ArrayList.remove(0) throws IndexOutOfBoundsException when empty, so callers check
			// hasMoreRecords first.
			PlaantUniqueKey puk = (PlaantUniqueKey)workingKeys.remove(0);
			PlaantRecord rec=(PlaantRecord)navigator.getRecord(puk);

			RecordPathNode[] newParPath = new RecordPathNode[parentPath.length+1];
			// A parent path of length 2 becomes length 3, with the new last node naming parentRec
			// and fieldId as a TABLE field. Every element of parentPath must be a RecordPathNode,
			// or arraycopy throws ArrayStoreException.
			System.arraycopy(parentPath,0,newParPath,0,parentPath.length);
			RecordPathNode newNode = new RecordPathNode(parentRec, fieldId,Field.TABLE);
			newParPath[parentPath.length] = newNode;
			rec.setParentPath(newParPath);
			
			PlaantMemoryContainer container = (PlaantMemoryContainer)navigator.getContainer();

			return rec;
		}
		catch(RecordNotFoundException rnfe)
		{
			throw new RuntimeException(rnfe);
		}
		
	}
	
	public int getRecordsCount()
	{
		return workingKeys.size();
	}
	
	public PlaantUniqueKey getMainPrimaryKey()
	{
		return mainPrimaryKey;
	}
}
