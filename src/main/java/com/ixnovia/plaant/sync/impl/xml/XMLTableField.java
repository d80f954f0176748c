/*
 * Represents a table field read from XML as an array of keys for the rows it refers to, plus the
 * referenced domain, its owning domain and its local name. The key array is also what getValue
 * returns. Equality compares both domains by qualified name, then the local name, then the keys
 * position by position through KeyWrapper.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;

import java.io.Serializable;

public class XMLTableField implements TableField, Serializable {
	
	private final Domain refDomain;
	private final Domain myDomain;
	private final String localName;
	/**
	 * Mutable through setKeys. The constructor and the setter store the caller's array as is, so
	 * later edits to that array show through getKeys and getValue.
	 */
	private UniqueKey[] keys;
	
	public XMLTableField(UniqueKey[] keys, Domain refDomain, Domain myDomain, String localName){
		this.refDomain = refDomain;
		this.myDomain = myDomain;
		this.localName  = localName;
		this.keys = keys;
	}
	
	public UniqueKey[] getKeys() {
		return keys;
	}

	public void setKeys(UniqueKey[] keys) {
		this.keys = keys;
	}

	public Domain getReferencedDomain() {
		return refDomain;
	}
	
	public Object getValue() {
		return keys;
	}

	public int getType() {
		return TABLE;
	}

	public String getLocalName() {
		return localName;
	}

	public Domain getDomain() {
		return myDomain;
	}

	public boolean isTransient() {
		return false;
	}
	
	public Object accept(FieldVisitor fv, Object data) {
		return fv.visit(this, data);
	}

	public void addKey(UniqueKey key) {

	}

	public void removeKey(UniqueKey key) {

	}

	public Record createTableRecord() {
		return null;
	}

	public RecordsIterator getTableRecords() {
		return null;
	}

	/**
	 * Table rows belong to the referenced domain, so that domain is returned here.
	 */
	public Domain getTableRecordsDomain() {
		return getReferencedDomain();
	}

	public void removeTableRecord(UniqueKey uk) {

	}

	public void removeTableRecord(Record rec) {

	}
	
	/**
	 * Keys must match in count and in order: [a, b] and [b, a] are unequal even though they hold
	 * the same keys. Each pair is wrapped in KeyWrapper, so the comparison goes through
	 * KeyWrapper.equals. Both arrays are read for their length, so a null key array on either side
	 * throws NullPointerException.
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof TableField))
			return false;
		
		TableField tbf = (TableField) obj;
		
		if(!tbf.getDomain().getQName().equals(getDomain().getQName()))
			return false;
		
		if(!tbf.getLocalName().equals(getLocalName()))
			return false;
		
		if(!tbf.getReferencedDomain().getQName().equals(getReferencedDomain().getQName()))
			return false;
		
		UniqueKey[] keys1 = getKeys();
		UniqueKey[] keys2 = tbf.getKeys();
		
		if(keys1.length != keys2.length)
			return false;
		
		for(int i = 0; i < keys2.length; i++ ){
			UniqueKey uniqueKey1 = new KeyWrapper(keys1[i]);
			UniqueKey uniqueKey2 = new KeyWrapper(keys2[i]);
			if(!uniqueKey2.equals(uniqueKey1))
				return false;
		}
		
		return true;
	}

	/**
	 * Adds the owning domain QName hash to 37 times the number of keys, not their contents. For
	 * example, two fields in the same domain with three keys each get the same hash. Fields that
	 * are equal share their domain and key count, so they always hash alike.
	 */
	public int hashCode() {
		if (keys != null)
			return myDomain.getQName().hashCode() + 37 * keys.length;
		return myDomain.getQName().hashCode();
	}

	/**
	 * Arrays.asList gives list-style output such as Order:lines=[k1, k2].
	 */
	public String toString() {
		return getDomain().getLocalName() + ":" + getLocalName() + "=" + java.util.Arrays.asList(getKeys())
				+ "";
	}
	
	/**
	 * The clone shares the same key array. setKeys on one copy does not affect the other, but
	 * editing the array's elements affects both.
	 */
	public Object clone() {
		XMLTableField  tableField = new XMLTableField(keys, getReferencedDomain(), getDomain(), getLocalName());
		return tableField;
	}

	public Object getAnnotatedObject() {
		return null;
	}

	public Object getAnnotation() {
		return null;
	}

	public Object getAnnotation(String namespace) {
		return null;
	}

	public String[] getNamespaces() {
		return null;
	}

	public void setAnnotation(Object annotation) {

	}

	public void setAnnotation(String namespace, Object annotation) {

	}

	public void addAnnotatedListener(AnnotatedListener l) {

	}

	public void removeAnnotatedListener(AnnotatedListener l) {

	}

	public RecordsArray getTableRecordsArray() {
		return null;
	}

	public Record getMainRecord() {
		return null;
	}
	
	
}
