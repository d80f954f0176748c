package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.UniqueKey;

import java.io.IOException;

/**
 * Maps unique keys to integer record ids and back. FieldRenderer writes these ids as refid
 * attributes and FieldBuilder resolves them with getUniqueKey, so an id must map to the same key
 * when a document is read as when it was written.
 */
public interface Index {

	/**
	 * Returns the record id for the specified unique key
	 * 
	 * @param uk the unique key
	 * @return the record id for the specified unique key
	 */
	int getId (UniqueKey uk) throws ContainerException;

	/**
	 * Returns the pool in which the record with the given id is stored
	 * 
	 * @param id the record id
	 * @return the pool in which the record with the given id is stored
	 */
	int getCluster (int id) throws ContainerException;

	/**
	 * Inserts the specified record
	 * 
	 * @param r the record
	 */
	void insert (Record r) throws Exception;

	/**
	 * Removes the record with the given unique key
	 * 
	 * @param uk the record unique key
	 */
	void remove (UniqueKey uk) throws Exception;

	/**
	 * Returns the id for a record with the specified unique key or generate a new one
	 * 
	 * @param uk the unique key
	 * @return the record id
	 */
	Integer getRecordIdOrGenerate (UniqueKey uk);

	/** 
	 * Commits pending changes to index 
	 */
	void commit () throws IOException;

	/** 
	 * Resets the state of pending changes 
	 */
	void rollback() throws IOException;

	/**
	 * Finds an unique key for the specified id
	 * 
	 * @param id	the id
	 * @return the unique key
	 */
	UniqueKey getUniqueKey (int id);

	/*
	 * Closes this index
	 */
	void close ();
}
