/*
 * Holds a field that points to another record by that record's unique key, with the field's own
 * domain, the domain it refers to, and its local name. The key doubles as the field's value.
 * Equality and hashing are based on the domains' qualified names, the name and the key. Following
 * the reference goes through the navigator of the container that holds the parent record.
 */
package com.ixnovia.plaant.sync.impl;

import com.ixnovia.metadata.AnnotatedImpl;
import com.ixnovia.plaant.businessFunctions.RecordNavigator;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Navigatable;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.UniqueKey;

public class ReferenceFieldImpl extends AnnotatedImpl implements ReferenceField {
	/**
	 * Key of the referenced record; it is also what getValue returns, and it may be null.
	 */
	protected UniqueKey refKey;
	protected boolean trans;
	protected String localName;
	protected Domain domain;
	protected Domain refDomain;
	/**
	 * Record that owns this field; getReferencedRecord needs it to be a PlaantRecord.
	 */
	protected Record parentRec;
	
	public ReferenceFieldImpl(){}

	public UniqueKey getKey() {
		return refKey;
	}

	public void setKey( UniqueKey key ) {
		this.refKey = key;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.ReferenceField#getValue()
	 */
	public Object getValue() {
		return refKey;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.ReferenceField#getType()
	 */
	public int getType() {
		return REFERENCE;
	}

	public Object accept( FieldVisitor fv, Object data ){
		return fv.visit( this, data );
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.ReferenceField#getDomain()
	 */
	public Domain getDomain() {
		return domain;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.ReferenceField#setDomain(com.ixnovia.plaant.sync.Domain)
	 */
	public void setDomain(Domain domain) {
		this.domain = domain;
		
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.ReferenceField#getLocalName()
	 */
	public String getLocalName() {
		return localName;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.ReferenceField#setLocalName(java.lang.String)
	 */
	public void setLocalName(String locname) {
		this.localName = locname;
	}

	public String toString(){
		return (localName + " = {" + getKey() + "}");
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.ReferenceField#setReferencedDomain(com.ixnovia.plaant.sync.Domain)
	 */
	public void setReferencedDomain(Domain domain) {
		this.refDomain = domain;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.ReferenceField#getReferencedDomain()
	 */
	public Domain getReferencedDomain() {
		return refDomain;
	}

	/* (non-Javadoc)
	* @see com.ixnovia.metadata.Annotated#isTransient()
	*/
	public boolean isTransient() {
		return trans;
	}

	/* (non-Javadoc)
	* @see com.ixnovia.metadata.Annotated#setTransient(boolean)
	*/
	public void setTransient(boolean tr){
		this.trans = tr;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Excaption will never be thrown
			throw new RuntimeException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.ReferenceField#createReferencedRecord()
	 */
	public Record createReferencedRecord() {
		 return null;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.ReferenceField#getReferencedRecord()
	 */
	public Record getReferencedRecord() {
		// The parent record must be a PlaantRecord, or the cast fails, and its container must be
		// Navigatable, or an IllegalStateException is thrown; the navigator resolves the reference
		// by this field's local name.
		PlaantRecord prec = (PlaantRecord)parentRec;
		Container container = prec.getContainer();
		if (container instanceof Navigatable){
			Navigatable navigatable = (Navigatable)container;
			RecordNavigator navigator = navigatable.getNavigator();
			return navigator.getReferencedRecord(parentRec, localName);
		}else{
			throw new IllegalStateException("");
		}
	}
	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.ReferenceField#removeReferencedRecord()
	 */
	public void removeReferencedRecord() {
		//TODO: implement
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		if (refKey != null){
			// Domain must be set before hashing. The key is added only when present, so a field
			// with no key hashes to its domain's qualified name alone. Equal fields share domain
			// and key, so their hashes agree.
			return domain.getQName().hashCode() + 37 * refKey.hashCode();
		}else{
			return domain.getQName().hashCode();
		}
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ReferenceField)){
			return false;
		}
		
		final ReferenceField rbf = (ReferenceField) obj;
		// Domain qualified name, local name and referenced domain qualified name are compared in
		// turn, and each must be set on both fields because each is dereferenced.
		if (!rbf.getDomain().getQName().equals(getDomain().getQName())){
			return false;
		}
		
		if (!rbf.getLocalName().equals(getLocalName())){
			return false;
		}

		if ( !rbf.getReferencedDomain().getQName().equals( getReferencedDomain().getQName() ) ){
			return false;
		}
	
		final UniqueKey sf = rbf.getKey(); 
		final UniqueKey sf1 = getKey();
		
		// Two null keys match, and a null key never matches a set one; otherwise this field's key
		// decides.
		if ( sf1 == null ){
			return sf == null;
		}
		return sf1.equals( sf );
	}

}
