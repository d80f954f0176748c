/*
 * Holds a record read from XML as a local name, a domain, a unique key, a version and an ordered
 * map of fields keyed by each field's local name. Callers build it with one of the two
 * constructors and then fill it through addField. getFields, getField and getFieldValue all read
 * that same map, so they see only the fields added before the call.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.model.Stamp;
import com.ixnovia.plaant.desk.container.impl.RecordPathNode;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.AbstractRecord;
import com.ixnovia.plaant.sync.impl.TransientKey;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Implementation of a Record
 *
 */

public class XMLRecord extends AbstractRecord {
	
	private String localName;
	private Domain domain;
	private UniqueKey key;
	private int ver;
	/**
	 * Keyed by field local name. LinkedHashMap keeps insertion order, so getFields returns fields
	 * in the order they were added. A later field with the same local name replaces the earlier
	 * one but keeps the earlier one's position.
	 */
	private final Map fields = new LinkedHashMap();
	
	
	public XMLRecord(String localName, Domain domain, UniqueKey key, int ver) {
		this.localName = localName;
		this.domain = domain;
		this.key = key;
		this.ver = ver;
	}
	
	/**
	 * With no key supplied, a TransientKey built from the domain becomes the record's key.
	 */
	public XMLRecord(String localName, Domain domain, int ver) {
		this.localName = localName;
		this.domain = domain;
		this.key = new TransientKey(domain);
		this.ver = ver;
	}

	/**
	 * Copies the map values into a new array sized to the current field count; a record with no
	 * fields yields a zero-length array.
	 */
	public Field[] getFields() {
		return (Field[]) fields.values().toArray(new Field[fields.size()]);
	}
	
	public Field getField(String fid) {
		return (Field) fields.get(fid);
	}

	/**
	 * Throws NullPointerException when no field has this id, because getField then returns null
	 * from the map.
	 */
	public Object getFieldValue(String fieldId) {
		return getField(fieldId).getValue();
	}
	
	public String getLocalName() {
		return localName;
	}

	public Domain getDomain() {
		return domain;
	}

	public UniqueKey getKey() {
		return key;
	}

	public int getVersion() {
		return ver;
	}

	/**
	 * Uses field.getLocalName() as the map key, so getField and getFieldValue must be called with
	 * that same local name.
	 */
	public void addField(Field field) {
		fields.put(field.getLocalName(), field);
	}

	@Override
	public CompositeField getCompositeField(String fieldId) {
		return null; 
	}

	@Override
	public ReferenceField getReferencedField(String fieldId) {
		return null;
	}

	@Override
	public SimpleField getSimpleField(String fieldId) {
		return null;
	}

	@Override
	public TableField getTableField(String fieldId) {
		return null;
	}
	
	public RecordPathNode[] getParentPath() {
		return null;
	}

	@Override
	public BinaryField getBinaryField(String fieldId) {
		return null;
	}

	public Stamp getStamp() {
		throw new UnsupportedOperationException();
	}

	public boolean isInState(String state) {
		throw new UnsupportedOperationException();
	}
	
	public void setProperties(Properties props){
		this.props = props;
	}

	public Object getAnnotation() {
		throw new UnsupportedOperationException();
	}

	public void setAnnotation(Object annotation) {
		throw new UnsupportedOperationException();
	}

	public Object getAnnotation(String namespace) {
		throw new UnsupportedOperationException();
	}

	public void setAnnotation(String namespace, Object annotation) {
		throw new UnsupportedOperationException();
	}

	public Object getAnnotatedObject() {
		throw new UnsupportedOperationException();
	}

	public String[] getNamespaces() {
		throw new UnsupportedOperationException();
	}

	public void addAnnotatedListener(AnnotatedListener l) {
		throw new UnsupportedOperationException();
	}

	public void removeAnnotatedListener(AnnotatedListener l) {
		throw new UnsupportedOperationException();
	}
}
