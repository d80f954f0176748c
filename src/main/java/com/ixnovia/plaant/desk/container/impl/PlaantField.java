/*
 * Wraps one stored field value as a simple, visitable field. Reads take the raw value from the
 * FieldConnector and convert it from storage form according to the DbField type. Writes convert
 * the other way, store the result through the connector and then push the owning record into its
 * container. Namespaced annotations are kept as properties on the same connector.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.InsertException;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.util.GenericPlaantValuesConvertor;
import com.ixnovia.util.Log;

public class PlaantField 
	implements SimpleField  {
    
	/**
	 * Owning record: its container and key decide, on each setValue, whether the record is
	 * inserted or updated.
	 */
	protected PlaantRecord record;
    
    protected String fieldName;
    
    protected Domain domain;
    
    /**
     * Holds the raw stored value and the property map that namespaced annotations read and write.
     */
    protected FieldConnector connector;
    
    /**
     * Its type drives both value conversions and the datatype mapping in getDataType.
     */
    protected DbField dbField;
    
	
	public PlaantField(String fname, Domain domain, FieldConnector connector,
            PlaantRecord record,
            DbField dbField){
		this.fieldName = fname;
		this.domain = domain;
		this.connector = connector;
        this.record = record;
        this.dbField = dbField;
	}
	
	public Object accept(FieldVisitor fv, Object data){
		return fv.visit(this, data);
	}
	
	/**
	 * Always throws, so a field cannot be copied on its own.
	 */
	public Object clone(){
        throw new UnsupportedOperationException("Unsupported !!");
	}
	
	public Domain getDomain(){
		return domain;
	}
	
	public String getLocalName(){
		return fieldName;
	}
	
	public int getType(){
		return SIMPLE;
	}
	
	/**
	 * Nothing is cached: each call reads the connector again and converts from storage form using
	 * the current DbField type.
	 */
	public Object getValue(){
        Object value = connector.getValue();
        value = GenericPlaantValuesConvertor.convertFromPlaant(value,dbField.getType());
		return value;
	}
	
	public boolean isTransient(){
		return false;
	}
	
	/**
	 * Protected step that setValue relies on, so a subclass can change how a value is stored
	 * without repeating the container synchronisation.
	 */
	protected void setValueInternal(Object object){
        Object convertedValue = GenericPlaantValuesConvertor.convertToPlaant(object,dbField.getType());
        connector.setValue(convertedValue);
    }
    
	/**
	 * The value is stored before the container is touched, so the insert or update sees the new
	 * value. An existing key leads to an update and an unknown key to an insert. With no container
	 * only the connector changes. Container failures are logged and rethrown unchecked with the
	 * original as cause.
	 */
	public void setValue(Object obj){
        try {
            setValueInternal(obj);
            Container container = record.getContainer();
            if (container != null) {
                if (!container.exists(record.getKey())) {
                    container.insert(record);
                } else {
                    container.update(record);
                }
            }
        } catch (InsertException e) {
            Log.err(e);
            throw new RuntimeException(e);            
        } catch (ContainerException e) {
            Log.err(e);
            throw new RuntimeException(e);            
        }
	}
    
    
    /**
     * STRING, TEXT and STATEMACHINE all map to TEXT, and NUMERIC maps to DECIMAL. Types are
     * compared with equals, and any type not listed throws IllegalStateException naming it.
     */
    public com.ixnovia.plaant.sync.Datatypes.Datatype getDataType(){
        if (dbField.getType().equals(DbFieldType.BOOLEAN_TYPE)){
            return com.ixnovia.plaant.sync.Datatypes.BOOLEAN;
        } else 
        if (dbField.getType().equals(DbFieldType.DATE_TYPE)){
            return com.ixnovia.plaant.sync.Datatypes.DATE;
        } else 
        if (dbField.getType().equals(DbFieldType.TIME_TYPE)){
            return com.ixnovia.plaant.sync.Datatypes.TIME;
        } else 
        if (dbField.getType().equals(DbFieldType.DOUBLE_TYPE)){
            return com.ixnovia.plaant.sync.Datatypes.DOUBLE;
        } else 
        if (dbField.getType().equals(DbFieldType.INTEGER_TYPE)){
            return com.ixnovia.plaant.sync.Datatypes.INTEGER;
        } else 
        if (dbField.getType().equals(DbFieldType.NUMERIC_TYPE)){
            return com.ixnovia.plaant.sync.Datatypes.DECIMAL;
        } else 
        if (dbField.getType().equals(DbFieldType.STRING_TYPE)){
            return com.ixnovia.plaant.sync.Datatypes.TEXT;
        } else 
        if (dbField.getType().equals(DbFieldType.TEXT_TYPE)){
            return com.ixnovia.plaant.sync.Datatypes.TEXT;
        } else 
        if (dbField.getType().equals(DbFieldType.BINARY_TYPE)){
            return com.ixnovia.plaant.sync.Datatypes.BINARY;
        } else 
        if (dbField.getType().equals(DbFieldType.STATEMACHINE_TYPE)){
            return com.ixnovia.plaant.sync.Datatypes.TEXT;
        } else {
            throw new IllegalStateException("Unknown type  " + dbField.getType());
        }
    }
    
    public Object getAnnotatedObject(){
        return null;
    }
    
    public Object getAnnotation(){
        return null;
    }
    
    /**
     * Annotations are looked up by namespace in the connector's properties. The namespace-less
     * getters in this class return null instead.
     */
    public Object getAnnotation(String namespace){
        return connector.getProperty(namespace);
    }
    
    public String[] getNamespaces(){
        return null;
    }
    
    public void setAnnotation(Object name){
    }
    
    /**
     * Writes under the namespace key, so getAnnotation with the same namespace reads it back
     * through the connector.
     */
    public void setAnnotation(String namespace, Object name){
        connector.putProperty(namespace, name);
    }
    
    public void addAnnotatedListener(AnnotatedListener l) {
        
    }
    
    public void removeAnnotatedListener(AnnotatedListener l) {
        
    }
}
