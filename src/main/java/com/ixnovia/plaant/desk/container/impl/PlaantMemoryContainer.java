/*
 * Keeps records in memory in a HashMap keyed by UniqueKey and tracks changes in two sets.
 * changedKeys is a working set that can be cleared, while aggregatedChangedKeys keeps accumulating
 * until it is cleared separately. Removal only flags the key as deleted, so the record stays in
 * the map. When a navigator is set, each insert, update and remove also links the record into its
 * parent records along its parent path, inserting any parent that is missing. clone deep-copies
 * the records, while replaceContents adopts another container's state.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.DomainFilter;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.InsertException;
import com.ixnovia.plaant.sync.Navigatable;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RemoveException;
import com.ixnovia.plaant.sync.Sort;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PlaantMemoryContainer implements Container, Navigatable, Cloneable, Serializable{

	
	/**
	 * Maps UniqueKey to PlaantRecord. PlaantMemoryComparator reads it directly.
	 */
	protected HashMap data = new HashMap();
    
    protected String formName;
    
    /**
     * Keys touched since the last clearChangedKeys; isChanged is true whenever the set is
     * non-empty.
     */
    private HashSet changedKeys = new HashSet();
    
    private List rootDomains = new java.util.ArrayList();
    
    /**
     * Every key added to changedKeys is added here too, but clearChangedKeys and removeChangedKey
     * leave this set alone, so it keeps the union until clearAggregatedChangedKeys.
     */
    private HashSet aggregatedChangedKeys = new HashSet();
    
    /**
     * Transient, so after deserialization it is null and parent linking stops until setNavigator
     * is called.
     */
    private transient com.ixnovia.plaant.businessFunctions.RecordNavigator navigator;
	
    private PlaantUniqueKey masterKey;
	public void commit() throws ContainerException{
		throw new UnsupportedOperationException("still unsupported !");
	}
    
    public HashMap getData() {
        return data;
    }
	
	public boolean exists(UniqueKey key){
		return data.containsKey(key);
	}

	public Record get(UniqueKey uk) throws ContainerException{
		return (Record)data.get(uk);
	}
	
	/**
	 * Duplicate domains collapse in the HashSet, so each domain appears once in no set order,
	 * including domains of keys flagged as deleted.
	 */
	public Domain[] getDomains(){
		HashSet hset = new HashSet();
		Object[] keys = data.keySet().toArray();
		for (int i=0; i < keys.length; i++){
			UniqueKey uk = (UniqueKey)keys[i];
			hset.add(uk.getDomain());
		}
		
		return (Domain[])hset.toArray(new Domain[hset.size()]);
	}
	
	/**
	 * Only the default sort exists, and a non-null name throws.
	 */
	public Sort getSort(String name, Domain domain){
		if (name != null){
			throw new UnsupportedOperationException(
					"Only default sort supported atm (name=null)");
		}
	
		return new DefaultSort(domain);
	}
	
	/**
	 * The record goes into the map before its parents are linked, so it already exists when the
	 * parent walk refers to its key.
	 */
	public void insert(Record rc) throws ContainerException{
		insertInternal(rc);
        
        if (navigator != null){
            insertParentRecords(rc);
        }
	}
    
	/**
	 * Rejects a record that is not a PlaantRecord or that belongs to another container. put
	 * replaces any entry with the same key, so inserting twice acts as a replacement, and the key
	 * is marked changed in both sets.
	 */
	void insertInternal(Record rc) throws InsertException{
        if (rc instanceof PlaantRecord){
            PlaantRecord plaantRecord = (PlaantRecord)rc;
			if (plaantRecord.getContainer() != this){
				throw new IllegalArgumentException("you are trying to insert record from other container");
			}
            data.put(plaantRecord.getKey(), rc);
            changedKeys.add(plaantRecord.getKey());
            aggregatedChangedKeys.add(plaantRecord.getKey());
        } else {
            throw new IllegalArgumentException("you are trying to insert non PlaantRecord");
        }
    }
	
	/**
	 * The record is fetched from the map and its key is flagged deleted instead of the entry being
	 * removed, so the record stays in data.
	 */
	public void remove(UniqueKey uk) throws ContainerException{
        PlaantRecord prec = (PlaantRecord)data.get(uk);
        ((PlaantUniqueKey)prec.getKey()).setDeleted(true); 
        changedKeys.add(uk);
        aggregatedChangedKeys.add(uk);
        
        if (navigator != null){
            insertParentRecords(prec);
        }
	}
    
    /**
     * Like remove by key, but flags the key of the record it is given without looking it up in the
     * map.
     */
    public void remove(Record rec) throws ContainerException{
        PlaantRecord prec = (PlaantRecord)rec;
        ((PlaantUniqueKey)prec.getKey()).setDeleted(true); 
        changedKeys.add(prec.getKey());
        aggregatedChangedKeys.add(prec.getKey());
        if (navigator != null){
            insertParentRecords(rec);
        }
    }
	
	public void removeAll(String desk) throws RemoveException{
		throw new UnsupportedOperationException("still unsupported !");
	}
	
	public void rollback() throws ContainerException{
		throw new UnsupportedOperationException("still unsupported !");
	}
		
    /**
     * Walks getParentPath from the last node to the first and hands each parent the current child
     * key. TABLE parents add it to their table field, REFERENCE parents are skipped, and all other
     * types set it on a composite field. A missing parent is inserted, then its key becomes the
     * child for the next step. Example: path [A, B] for record R links R into B, inserts B if
     * needed, then links B into A. Records that are not a PlaantRecord are left alone. An insert
     * failure surfaces as a ContainerException.
     */
    void insertParentRecords(Record rc)
        throws ContainerException{
        PlaantUniqueKey childUK = (PlaantUniqueKey)rc.getKey();
        if (navigator != null){
            try {
                if (rc instanceof PlaantRecord){
                    PlaantRecord prec = (PlaantRecord)rc;
                    RecordPathNode[] pths = prec.getParentPath();
                    Record precord = null;
                    for (int i= pths.length-1; i >= 0; i--){
                        RecordPathNode pnode = pths[i];
                        
                        precord = pnode.getParentRecord( );
                        
                        if (pnode.getParentFieldType() == Field.REFERENCE){
                            // nothing to link for this node type
                            ;
                        } else 
                        if (pnode.getParentFieldType() == Field.TABLE){
                            TableField tfield = precord.getTableField(pnode.getParentField());
                            tfield.addKey(childUK);
                        } else 
                        {
                           CompositeField tfield = 
                               precord.getCompositeField(pnode.getParentField());
                           tfield.setKey(childUK);					  
                        }
    
                        if (!exists(precord.getKey())){
                            insertInternal(precord);
                        }
                        
                        childUK = (PlaantUniqueKey)precord.getKey();
                    }
                }
            } catch (InsertException e) {
                throw new ContainerException("");
            }
        } else {
            throw new IllegalStateException("container is not associated");
        }
    }
    
    /**
     * Unlike insert, there is no ownership check: the record is put under its key and marked
     * changed in both sets.
     */
    public void update(Record rc) throws ContainerException{
        data.put(rc.getKey(), rc);
        changedKeys.add(rc.getKey());
        aggregatedChangedKeys.add(rc.getKey());
        if (navigator != null){
            insertParentRecords(rc);
        }
    }
	
    public String toString(){
        StringBuffer retVal = new StringBuffer("PlaantMemoryContainer---------\n");
        Iterator it = data.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            PlaantRecord prec = (PlaantRecord)data.get(key);
            retVal.append(prec.toString());
        }
        retVal.append("changedKeys:" + changedKeys);
        retVal.append("aggregatedChangedKeys:" + aggregatedChangedKeys);
        retVal.append(",rootDomains:" + rootDomains);
        return retVal.toString();
    }
    
    public String getFormName(){
        return formName;
    }
    
    public void setFormName(String string){
        formName = string;
    }

    public com.ixnovia.plaant.businessFunctions.RecordNavigator getNavigator(){
        return navigator;
    }
    
    public void setNavigator(com.ixnovia.plaant.businessFunctions.RecordNavigator navigator){
        this.navigator = navigator;
    }
    
    /**
     * Keeps the domains of getDomains that the filter accepts, in the same order.
     */
    public Domain[] getDomains(DomainFilter filter) {
        Domain[] domains = getDomains();
        List lst = new java.util.ArrayList();
        for (int i = 0; i < domains.length; i++) {
            if (filter.accept(domains[i])){
               lst.add(domains[i]);
            }
        }
        return (Domain[])lst.toArray(new Domain[lst.size()]);
    }
    
    public void addChangedKey(UniqueKey uk) {
        changedKeys.add(uk);
        aggregatedChangedKeys.add(uk);
    }
    
    public boolean isChanged() {
        return !changedKeys.isEmpty();
    }
    
    public void clearChangedKeys() {
        changedKeys.clear();
    }
    
    /**
     * Only the working set is affected, and the aggregated set still holds the key.
     */
    public void removeChangedKey(UniqueKey uk) {
        changedKeys.remove(uk);
    }

    public UniqueKey[] getChangedKeys() {
        return (UniqueKey[])changedKeys.toArray(new UniqueKey[changedKeys.size()]);
    }
    
    public boolean isKeyAggregatedChanged(UniqueKey uk) {
        return aggregatedChangedKeys.contains(uk);
    }
    
    public void clearAggregatedChangedKeys(){
        aggregatedChangedKeys.clear();
    }
    
    /**
     * super.clone gives a shallow copy. The records are then cloned and reparented to the copy so
     * edits do not reach the original, and both change sets are copied. rootDomains, formName,
     * masterKey and the navigator stay shared with the original.
     */
    public Object clone() throws CloneNotSupportedException{
        PlaantMemoryContainer retVal = (PlaantMemoryContainer)super.clone();
        if (data != null){
            HashMap dt = new HashMap();
            Iterator it = data.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                PlaantRecord clonedRecord = 
                    (PlaantRecord)((PlaantRecord)data.get(key)).clone();
                clonedRecord.setContainer(retVal);
                dt.put(key, clonedRecord);
            }
            retVal.data = dt;
        }
        
        if (changedKeys != null){
            retVal.changedKeys = (HashSet)changedKeys.clone();
        }

        if (aggregatedChangedKeys != null){
            retVal.aggregatedChangedKeys = (HashSet)aggregatedChangedKeys.clone();
        }
        
        return retVal;
    }
    
    /**
     * Checks with contains before adding, so each domain (by equals) appears once, in order of
     * first addition.
     */
    public void addRootDomain(Domain newRootDomain) {
        if (!rootDomains.contains(newRootDomain)){
            rootDomains.add(newRootDomain);
        }
    }
    
    public Domain[] getRootDomains() {
       return (Domain[])rootDomains.toArray(new Domain[rootDomains.size()]);
    }
    
    public void removeRootDomain(Domain rootDomain) {
        if (rootDomains.contains(rootDomain)){
            rootDomains.remove(rootDomain);
        }
    }
    
    /**
     * Takes the other container's map, change sets and root domain list by reference, not as
     * copies, then points every record at this container. The navigator and masterKey are not
     * changed.
     */
    public void replaceContents(PlaantMemoryContainer newContainer) {
       changedKeys = newContainer.changedKeys;
       aggregatedChangedKeys = newContainer.aggregatedChangedKeys;
       data = newContainer.data;
       Iterator it = data.keySet().iterator();
       while (it.hasNext()){
          UniqueKey uk = (UniqueKey)it.next();
          PlaantRecord plaantRecord = (PlaantRecord)data.get(uk);
          plaantRecord.setContainer(this);
       }
       formName = newContainer.formName;
       rootDomains = newContainer.rootDomains;
    }
	
	/**
	 * A live view over data with no stored order: positions follow HashMap iteration order and
	 * stay stable only while the map is unchanged.
	 */
	class DefaultSort implements Sort {
		
		private Domain domain;
		
		public DefaultSort(Domain domain){
			this.domain = domain;
		}
		
		/**
		 * Counts keys whose domain is an instance of the sort domain, scanning the whole map on
		 * each call.
		 */
		public int getSize(){
			int retVal = 0;
			Iterator it = data.keySet().iterator();
			while(it.hasNext()){
				UniqueKey key = (UniqueKey)it.next();
				if (key.getDomain().instanceOf(domain)){
					retVal++;
				}
			}
			
			return retVal;
		}
		
		/**
		 * Rescans from the start on each call. Example: keys in domains X, Y, X with sort domain X
		 * give getKey(1) as the second X key and getKey(2) as null.
		 */
		public UniqueKey getKey(int pos){
			int ppos = -1;
			Iterator it = data.keySet().iterator();
			while(it.hasNext()){
				UniqueKey key = (UniqueKey)it.next();
				if (key.getDomain().instanceOf(domain)){
					ppos++;
					if (ppos == pos){
						return key;
					}
				}
			}
			
			return null;
		}
		
		public Domain getDomain(){
			return domain;
		}
	}

    public void close() {
        
    }

    /**
     * Only stored and returned here; nothing else in the container reads it.
     */
    public PlaantUniqueKey getMasterKey() {
        return masterKey;
    }
    
    public void setMasterKey(PlaantUniqueKey masterKey) {
        this.masterKey = masterKey;
    }
}
