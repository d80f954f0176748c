/*
 * Represents a reference field read from XML. It stores the key of the referenced record together
 * with the referenced domain, its own domain and its local name, and exposes that key as its
 * value. Equality compares both domains by qualified name, then the local name, then the keys
 * through KeyWrapper.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.UniqueKey;

import java.io.Serializable;

public class XMLReferenceField implements ReferenceField, Serializable {
	
	/**
	 * Not final so that setKey can replace it; getValue returns this same object.
	 */
	private UniqueKey key;
	private final Domain refDomain;
	private final Domain myDomain;
	private final String localName;

	public XMLReferenceField(UniqueKey key, Domain refDomain, Domain myDomain, String localName){
		this.key = key;
		this.refDomain = refDomain;
		this.localName  = localName;
		this.myDomain = myDomain;
	}

	public UniqueKey getKey() {
		return key;
	}

	public void setKey(UniqueKey key) {
		this.key = key;
	}

	public Domain getReferencedDomain() {
		return refDomain;
	}

	public Object getValue() {
		return key;
	}

	public int getType() {
		return REFERENCE;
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

	public Record createReferencedRecord() {
		return null;
	}

	public Record getReferencedRecord() {
		return null;
	}

	public void removeReferencedRecord() {

	}
	
	/**
	 * Checks in order the owning domain QName, the local name, the referenced domain QName, then
	 * the keys. It accepts any ReferenceField, not only this class. Both keys are wrapped in
	 * KeyWrapper, so the key comparison goes through KeyWrapper.equals.
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof ReferenceField))
			return false;
		
		ReferenceField rbf = (ReferenceField) obj;
		
		if(!rbf.getDomain().getQName().equals(getDomain().getQName()))
			return false;
		
		if(!rbf.getLocalName().equals(getLocalName()))
			return false;
		
		if(!rbf.getReferencedDomain().getQName().equals(getReferencedDomain().getQName()))
			return false;
		
		UniqueKey uniqueKey1 = new KeyWrapper(rbf.getKey());
		UniqueKey uniqueKey2 = new KeyWrapper( getKey());
		if(!uniqueKey2.equals(uniqueKey1))
			return false;
		
		return true;
	}

	/**
	 * Adds the owning domain's QName hash to 37 times the key hash; a null key falls back to the
	 * domain hash alone. Neither the local name nor the referenced domain is mixed in.
	 */
	public int hashCode() {
		if (key != null)
			return myDomain.getQName().hashCode() + 37 * key.hashCode();
		return myDomain.getQName().hashCode();
	}

	/**
	 * Renders as domain local name, colon, field name, equals sign, key, for example
	 * Order:customer=<key text>.
	 */
	public String toString() {
		return getDomain().getLocalName() + ":" + getLocalName() + "=" + getKey()
				+ "";
	}

	/**
	 * The copy holds the same key object and domains as the original; the key itself is shared,
	 * not copied.
	 */
	public Object clone() {
		XMLReferenceField referenceField = new XMLReferenceField(getKey(), getReferencedDomain(), getDomain(), getLocalName());
		return referenceField;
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
}
