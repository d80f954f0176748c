/*
 * Holds one typed value from XML together with its datatype, local name and owning domain, and
 * hands itself to a FieldVisitor through accept. setValue can change the value, while the other
 * parts are fixed at construction. Equality rests on local name, domain qualified name and value;
 * hashing rests on the domain qualified name and value.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.SimpleField;

import java.io.Serializable;

public class XMLSimpleField implements SimpleField, Serializable {
	
	private final Datatypes.Datatype dataType;
	private final String localName;
	private final Domain domain;
    /**
     * Package-private and mutable. Changing it changes hashCode, so a field whose value changes
     * after it was put into a hash-based collection is no longer found there.
     */
    Object value;
	
	public XMLSimpleField(Object value, Datatypes.Datatype dataType, String localName, Domain domain){
		this.value = value;
		this.dataType = dataType;
		this.localName = localName;
		this.domain = domain;
	}

	public void setValue(Object obj) {
		this.value = obj;
	}

	public Datatypes.Datatype getDataType() {
		return dataType;
	}

	public Object getValue() {
		return value;
	}

	public int getType() {
		return SIMPLE;
	}

	public String getLocalName() {
		return localName;
	}

	public Domain getDomain() {
		return domain;
	}

	public boolean isTransient() {
		return false;
	}

	public Object accept(FieldVisitor fv, Object data) {
		return fv.visit(this, data);
	}
	
	   public int hashCode() {
			if(value != null)
				return domain.getQName().hashCode() + 37 * value.hashCode();
			return domain.getQName().hashCode();
		}
		
		/**
		 * Two fields match when their local names and domain QNames are equal and their values are
		 * the same reference or equal by value.equals. A null value matches only another null:
		 * null against null returns true at the identity check, while null against "x" falls
		 * through to false.
		 */
		public boolean equals(Object obj) {
			if(!(obj instanceof SimpleField))
				return false;
			
			SimpleField sf = (SimpleField) obj;
			
			if(!sf.getLocalName().equals(getLocalName()))
				return false;
			
			if(!sf.getDomain().getQName().equals(getDomain().getQName()))
				return false;
			
			if(sf.getValue() == value)
				return true;
			
			if(value != null)
				return value.equals(sf.getValue());
		
			return false;
		}
		
		public String toString() {
			return getDomain().getLocalName() + ":" + getLocalName() + "=\"" + getValue()
			+ "\"";
		}

		/**
		 * The clone shares the value object with the original.
		 */
		public Object clone() {
			XMLSimpleField simpleField = new XMLSimpleField(value, dataType, localName, domain);
			return simpleField;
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
