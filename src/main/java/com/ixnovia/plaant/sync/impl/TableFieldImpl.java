/*
 * Holds a field whose value is an ordered array of unique keys of records in another domain, along
 * with its own domain and local name. Equality compares the domain and the referenced domain by
 * qualified name, then the local name, then the keys element by element. Hashing mixes the domain
 * name with the key array as a list, so key order matters to both. The referenced domain is
 * returned by both getReferencedDomain and getTableRecordsDomain.
 */
package com.ixnovia.plaant.sync.impl;

import com.ixnovia.metadata.AnnotatedImpl;
import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;

public class TableFieldImpl extends AnnotatedImpl implements TableField {
	protected Domain domain;
	protected String locname;
	protected boolean trans;
	/**
	 * Keys of the table's rows, in order; the array is stored and returned as given, so a caller
	 * that changes it also changes this field's equality and hash.
	 */
	protected UniqueKey[] keys;
	/**
	 * Domain of the rows the keys point to; getTableRecordsDomain returns it too.
	 */
	private Domain refDomain;
	
	public TableFieldImpl(){
		
	}

	public UniqueKey[] getKeys() {
		return keys;
	}

	public void setKeys(UniqueKey[] keys) {
		this.keys = keys;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#getValue()
	 */
	public Object getValue() {
		return keys;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#getType()
	 */
	public int getType() {
		return TABLE;
	}

	public Object accept(FieldVisitor fv, Object data){
		return fv.visit(this, data);
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#getDomain()
	 */
	public Domain getDomain() {
		return domain;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#setDomain(com.ixnovia.plaant.sync.Domain)
	 */
	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#setReferencedDomain(com.ixnovia.plaant.sync.Domain)
	 */
	public void setReferencedDomain(Domain refDomain) {
		this.refDomain = refDomain;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#getReferencedDomain()
	 */
	public Domain getReferencedDomain() {
		return refDomain;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#getLocalName()
	 */
	public String getLocalName() {
		return locname;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#setLocalName(java.lang.String)
	 */
	public void setLocalName(String str) {
		this.locname = str;
	}

	/* (non-Javadoc)
	* @see com.ixnovia.metadata.Annotated#isTransient()
	*/
	public boolean isTransient() {
		return trans;
	}

	/* (non-Javadoc)
	* @see com.ixnovia.metadata.Annotated#setTransient()
	*/
	public void setTransient(boolean tr){
		this.trans = tr;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (Exception e) {
			// Any failure of the copy, checked or not, is rethrown wrapped in a RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#addKey(com.ixnovia.plaant.sync.UniqueKey)
	 */
	public void addKey(UniqueKey key) {
		//TODO implement
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#removeKey(com.ixnovia.plaant.sync.UniqueKey)
	 */
	public void removeKey(UniqueKey key) {
		//TODO implement
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#createTableRecord()
	 */
	public Record createTableRecord() {
		//TODO implement
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#getTableRecords()
	 */
	public RecordsIterator getTableRecords() {
		//TODO implement
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#getTableRecordsDomain()
	 */
	public Domain getTableRecordsDomain() {
		return this.refDomain;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#removeTableRecord(com.ixnovia.plaant.sync.UniqueKey)
	 */
	public void removeTableRecord(UniqueKey uk) {
		//TODO implement
		
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#removeTableRecord(com.ixnovia.plaant.sync.Record)
	 */
	public void removeTableRecord(Record rec) {
		//TODO implement
		
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#getTableRecordsArray()
	 */
	public RecordsArray getTableRecordsArray() {
		//TODO implement
		return null;																						
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof TableField)){
			return false;
		}
		
		final TableField tbf = (TableField) obj;
		// Domain, local name and referenced domain must be set on both fields, as each is
		// dereferenced before comparing.
		if (!tbf.getDomain().getQName().equals(getDomain().getQName())){
			return false;
		}
		
		if (!tbf.getLocalName().equals(getLocalName())){
			return false;
		}

		if ( !tbf.getReferencedDomain().getQName().equals( getReferencedDomain().getQName() ) ){
			return false;
		}

		final UniqueKey[] keys1 = getKeys(); 
		final UniqueKey[] keys2 = tbf.getKeys();
		
		// If either array is null, the fields match only when both are null.
		if ( keys1 == null || keys2 == null ){
			return keys1 == keys2;
		}
		
		if ( keys1.length != keys2.length ){
			return false;
		}
		
		// Keys are compared position by position, so the same keys in another order do not match;
		// for example, [a, b] and [b, a] differ.
		for (int i=0; i<keys2.length; i++) {
			final UniqueKey sf = keys1[i]; 
			final UniqueKey sf1 = keys2[i];
			// Each comparison is made from the other field's key.
			if ( !sf1.equals( sf ) ){
				return false;
			}
		}
		
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		if (keys != null){
			// Arrays.asList gives the list hash, 31 times the running hash plus each key's hash,
			// so order counts here too, in step with equals. Domain must be set, and with no keys
			// only its qualified name is hashed.
			return domain.getQName().hashCode() + 37 * java.util.Arrays.asList(keys).hashCode();
		}else{
			return domain.getQName().hashCode();
		}
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.TableField#getMainRecord()
	 */
	public Record getMainRecord() {
		//TODO implement
		return null;
	}

}
