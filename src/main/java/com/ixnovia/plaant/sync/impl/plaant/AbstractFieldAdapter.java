/*
 * Holds the state that every field adapter shares. That is the connector that supplies and
 * receives values, the field name, and the domain and schema member looked up once from the owning
 * object at construction. Subclasses supply value access, type and visitor dispatch. The
 * annotation and listener calls here do nothing or return null, and every adapter reports itself
 * as non-transient.
 */
package com.ixnovia.plaant.sync.impl.plaant;

import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;

/**
 * Implementation of Field wrapping a FieldConnector.
 * 
 */
public abstract class AbstractFieldAdapter implements Field {
	
	final FieldConnector fc;
	final String name;
	final Domain domain;
	final DbField dbField;
	
	public AbstractFieldAdapter(DbObject dbObject, String fieldName, FieldConnector fc) {
		this.fc = fc;
		this.name = fieldName;
		this.domain = dbObject.getDeclaringDomain(fieldName);
		// dbField is read by subclasses: reference adapters take its referenced class from it, and
		// simple adapters take its type on each read.
		this.dbField = dbObject.getMember(fieldName);
	}
	
	public String getLocalName() {
		return name;
	}
	
	public Domain getDomain() {
		return domain;
	}
	
	public boolean isTransient() {
		return false;
	}
	
	@Override
	public Object clone() {
		throw new UnsupportedOperationException("still unsupported !!");  //  $NON-NLS-1$
	}
	
	public Object getAnnotation() {
		return null;
	}
	
	public Object getAnnotation(String annotID) {
		return null;
	}
	
	public void setAnnotation(Object annotation) {}

	public void setAnnotation(String annotID, Object annotation) {}

	public String[] getNamespaces() {
		return null;
	}

	public void addAnnotatedListener(AnnotatedListener l) {}

	public void removeAnnotatedListener(AnnotatedListener l) {}

	public Object getAnnotatedObject() {
		return null;
	}

}
