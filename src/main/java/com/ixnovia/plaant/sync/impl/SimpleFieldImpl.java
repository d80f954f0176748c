/*
 * Holds a named scalar value that belongs to a domain. Equality uses the local name, the domain's
 * qualified name and the value, while hashing uses only the qualified name and the value. Fields
 * that are equal therefore always hash alike, and the datatype and transient flag affect neither.
 */
package com.ixnovia.plaant.sync.impl;

import com.ixnovia.metadata.AnnotatedImpl;
import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.SimpleField;

public class SimpleFieldImpl extends AnnotatedImpl implements SimpleField {
	protected boolean trans;
	protected Domain domain;
	protected String locname;
	/**
	 * The field's value; it may be null, which equals and hashCode both handle.
	 */
	protected Object obj;
	/**
	 * Datatype is only stored for callers and takes no part in equals or hashCode.
	 */
	private Datatypes.Datatype dataType;
	
	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.SimpleField#setValue(java.lang.Object)
	 */
	public void setValue(Object obj){
		this.obj = obj;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.SimpleField#getValue()
	 */
	public Object getValue() {
		return obj;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.SimpleField#getType()
	 */
	public int getType() {
		return SIMPLE;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.SimpleField#accept(com.ixnovia.plaant.sync.FieldVisitor, java.lang.Object)
	 */
	public Object accept(FieldVisitor fv, Object data) {
		return fv.visit(this, data);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		if (obj != null){
			// Domain must be set; for example, a value of Integer 5 gives the qualified name's
			// hash plus 37 times 5, since an Integer hashes to itself.
			return domain.getQName().hashCode() + 37 * obj.hashCode();
		}else{
			return domain.getQName().hashCode();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof SimpleField)){
			return false;
		}
		
		final SimpleField sf = (SimpleField) obj;
		if (!sf.getLocalName().equals(getLocalName())){
			return false;
		}
		
		if (!sf.getDomain().getQName().equals(getDomain().getQName())){
			return false;
		}

		// The same reference, including both being null, matches at once; after that a null value
		// here never equals a set one, and a set value decides through its own equals.
		if (sf.getValue() == this.obj){
			return true;
		}

		if (this.obj != null){
			return this.obj.equals(sf.getValue());	
		}						

		return false;
	}

	public String toString(){
		final StringBuffer buf = new StringBuffer();
		// Renders as name = value, for example qty = 5, with the word null when no value is set.
		buf.append(locname).append(" = ");
		if (obj != null){
			buf.append(obj.toString());
		}else{
			buf.append("null");
		}
		return buf.toString();
	}

	public void setDataType(Datatypes.Datatype dataType) {
		this.dataType = dataType;
	}

	public Datatypes.Datatype getDataType() {
		return this.dataType;
	}

	public Domain getDomain() {
		return domain;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public String getLocalName() {
		return locname;
	}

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
		} catch (CloneNotSupportedException e) {
			// Excaption will never be thrown
			throw new RuntimeException(e);
		}
	}

	
	public void addAnnotatedListener(AnnotatedListener l) {
		//TODO implement
	}

	public void removeAnnotatedListener(AnnotatedListener l) {
		//TODO implement
	}

}
