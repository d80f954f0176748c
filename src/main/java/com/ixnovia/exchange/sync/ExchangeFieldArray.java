/*
 * Holds a domain and a fixed array of fields, and finds fields by local name with a linear scan
 * that returns the first match. It also carries a transient flag and string properties; the
 * properties are stored in a PropertiesPlugin created on the first setProperty.
 */
package com.ixnovia.exchange.sync;

import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldArray;
import com.ixnovia.plaant.sync.FieldVisitor;

public abstract class ExchangeFieldArray implements FieldArray {
	
	private static final String[] NO_PROPERTIES = new String[] {};
	private final Domain domain;
	private final ExchangeAbstractField[] fields;
	private boolean isTransient = false;
	private PropertiesPlugin properties;

	public ExchangeFieldArray(Domain domain, ExchangeAbstractField[] fields) {
		this.domain = domain;
		this.fields = fields;
	}

	public Domain getDomain() {
		return domain;
	}

	/**
	 * Returns -1 when no field matches; a null fieldName throws NullPointerException whenever
	 * there is at least one field.
	 */
	public int getFieldIndex(String fieldName) {
		for (int i = 0; i < fields.length; ++i) {
			String localName = fields[i].getLocalName();
			if (fieldName.equals(localName)) {
				return i;
			}
		}
		return -1;
	}

	public ExchangeAbstractField getField(String fieldName) throws com.ixnovia.plaant.sync.NoSuchFieldException {
		int idx = getFieldIndex(fieldName);
		if (idx < 0) {
			throw new com.ixnovia.plaant.sync.NoSuchFieldException("No such field",fieldName);
		}
		return fields[idx];
	}

	/**
	 * Returns the internal array itself, so changes to its slots show up in this object.
	 */
	public ExchangeAbstractField[] getFields() {
		return fields;
	}

	/**
	 * The result of each field's accept becomes the data passed to the next field, so the final
	 * value has gone through all fields in array order.
	 */
	public Object acceptFields(FieldVisitor visitor, Object data) {
		for (int i=0; i<fields.length; i++) {
			data = fields[i].accept(visitor, data);
		}
		return data;
	}

	public void setTransient(boolean isTransient) {
		this.isTransient = isTransient;
	}

	public boolean isTransient() {
		return isTransient;
	}

	public boolean hasField(String fieldName) {
		int fieldIndex = getFieldIndex(fieldName);
		return fieldIndex >= 0;
	}

	public String setProperty(String key, String value) {
		if (properties == null) {
			properties = new PropertiesPlugin();
		}
		return properties.setProperty(key, value);
	}

	public String getProperty(String name) {
		return properties == null ? null : properties.getProperty(name);
	}
	
	public String[] getPropertyKeys() {
		// With no properties set, a shared empty array is returned.
		return properties == null ? NO_PROPERTIES : properties.getPropertyKeys();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append(domain);
		sb.append("}[");
		for (int i=0; i<fields.length; i++) {
			if (i > 0) sb.append(",");
			sb.append(fields[i]);
		}
		sb.append("]");
		return sb.toString();
	}
}
