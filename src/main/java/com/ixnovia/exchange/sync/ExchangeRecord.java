/*
 * Record view over an exchange field array that adds a unique key, typed field lookups by name and
 * annotation support. Annotations are not held here: each call asks the config for the Annotated
 * that belongs to this record, using the default config when none was set. Stamps and states are
 * not supported and throw, and the version is a fixed constant.
 */
package com.ixnovia.exchange.sync;

import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.model.Stamp;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;

public class ExchangeRecord extends ExchangeFieldArray implements Record {

	private static final long serialVersionUID = -8653623102619528841L;
	private static final int VERSION = -1;
	private final ExchangeUniqueKey uniqueKey;
	private ExchangeConfig config;

	public ExchangeRecord(Domain domain, ExchangeAbstractField[] fields, ExchangeUniqueKey uniqueKey) {
		super(domain,fields);
		this.uniqueKey = uniqueKey;
	}
	
	/**
	 * Null is accepted and means that the default config is used.
	 */
	public void setConfig(ExchangeConfig config) {
		this.config = config;
	}
	
	protected ExchangeConfig getDefaultConfig() {
		return SimpleExchangeConfig.INSTANCE;
	}

	public ExchangeConfig getConfig() {
		return config != null ? config : getDefaultConfig();
	}

	public ExchangeUniqueKey getKey() {
		return uniqueKey;
	}

	public String getLocalName() {
		return getDomain().getLocalName();
	}

	/**
	 * Throws NoSuchFieldException when no field has this name, unlike the typed getters below,
	 * which return null.
	 */
	public Object getFieldValue(String id) {
		return getField(id).getValue();
	}

	/**
	 * Returns null both when the name is unknown and when the field has another type, so a
	 * COMPOSITE field is not returned even though its class extends the reference field class. The
	 * index check comes first so that getField cannot throw.
	 */
	public ReferenceField getReferencedField(String fieldId) {
		int fieldIndex = getFieldIndex(fieldId);
		if (fieldIndex >= 0) {
			Field field = getField(fieldId);
			if (field.getType() == Field.REFERENCE) {
				return (ReferenceField) field;
			}
		}
		return null;
	}

	public SimpleField getSimpleField(String fieldId) {
		int fieldIndex = getFieldIndex(fieldId);
		if (fieldIndex >= 0) {
			Field field = getField(fieldId);
			if (field.getType() == Field.SIMPLE) {
				return (SimpleField) field;
			}
		}
		return null;
	}

	public TableField getTableField(String fieldId) {
		int fieldIndex = getFieldIndex(fieldId);
		if (fieldIndex >= 0) {
			Field field = getField(fieldId);
			if (field.getType() == Field.TABLE) {
				return (TableField) field;
			}
		}
		return null;
	}
	
	public CompositeField getCompositeField(String fieldId) {
		int fieldIndex = getFieldIndex(fieldId);
		if (fieldIndex >= 0) {
			Field field = getField(fieldId);
			if (field.getType() == Field.COMPOSITE) {
				return (CompositeField) field;
			}
		}
		return null;
	}
	
	
	public BinaryField getBinaryField(String fieldId) {
		int fieldIndex = getFieldIndex(fieldId);
		if (fieldIndex >= 0) {
			Field field = getField(fieldId);
			if (field.getType() == Field.BINARY) {
				return (BinaryField) field;
			}
		}
		return null;
	}

	public Stamp getStamp() {
		throw new UnsupportedOperationException();
	}

	public boolean isInState(String state) {
		throw new UnsupportedOperationException();
	}

	public int getVersion() {
		return VERSION;
	}

	/**
	 * The Annotated comes from whichever config is current at each call, so a later setConfig
	 * changes which store the following calls reach.
	 */
	protected Annotated getAnnotated() {
		ExchangeConfig config = getConfig();
		return config.getAnnotated(this);
	}

	public Object getAnnotation() {
		return getAnnotated().getAnnotation();
	}

	public Object getAnnotation(String annotID) {
		return getAnnotated().getAnnotation(annotID);
	}

	public void setAnnotation(Object annotation) {
		getAnnotated().setAnnotation(annotation);
	}

	public void setAnnotation(String annotID, Object annotation) {
		getAnnotated().setAnnotation(annotID, annotation);
	}

	public String[] getNamespaces() {
		return getAnnotated().getNamespaces();
	}

	public void addAnnotatedListener(AnnotatedListener l) {
		getAnnotated().addAnnotatedListener(l);
	}

	public void removeAnnotatedListener(AnnotatedListener l) {
		getAnnotated().removeAnnotatedListener(l);
	}

	public Object getAnnotatedObject() {
		return this;
	}
}
