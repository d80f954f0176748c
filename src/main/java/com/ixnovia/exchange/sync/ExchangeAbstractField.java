/*
 * Base for the exchange field kinds: a factory picks the concrete class from the type in the
 * field's sync info, and the base keeps that info plus an optional config. Name, domain and
 * transient flag are read straight from the info. Each annotation call is forwarded to the
 * Annotated that the config returns for this field, looked up again on every call, so annotations
 * live wherever the config keeps them rather than in the field.
 */
package com.ixnovia.exchange.sync;

import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;

public abstract class ExchangeAbstractField implements Field, Cloneable {
	private final ExchangeConfig config;
	private final FieldSyncInfo info;

	public static ExchangeAbstractField createField(FieldSyncInfo info) {
		return createField(null, info);
	}

	/**
	 * Creates a new field.
	 * 
	 * @param info Info of the field.
	 * 
	 * @return A new created field.
	 */
	public static ExchangeAbstractField createField(ExchangeConfig config, FieldSyncInfo info) {
		// SIMPLE, REFERENCE, TABLE and COMPOSITE are the only types handled; any other type code,
		// including BINARY, throws.
		switch (info.getType()) {
		case Field.SIMPLE:
			return new ExchangeSimpleField(config, info);
		case Field.REFERENCE:
			return new ExchangeReferenceField(config, info);
		case Field.TABLE:
			return new ExchangeTableField(config, info);
		case Field.COMPOSITE:
			return new ExchangeCompositeField(config, info);
		default:
			throw new RuntimeException("Unsupported reference-type");
		}
	}

	public ExchangeAbstractField(ExchangeConfig config, FieldSyncInfo info) {
		this.config = config;
		this.info = info;
	}
	
	protected ExchangeConfig getDefaultConfig() {
		return SimpleExchangeConfig.INSTANCE;
	}

	public ExchangeConfig getConfig() {
		// A null config falls back to SimpleExchangeConfig.INSTANCE, so fields built through the
		// one-argument createField still have a config.
		return config != null ? config : getDefaultConfig();
	}

	public FieldSyncInfo getInfo() {
		return info;
	}

	/**
	 * @return Returns true if the field is transient.
	 * @see com.ixnovia.plaant.sync.Field#isTransient()
	 */
	public boolean isTransient() {
		return info.isTransient();
	}

	public String getLocalName() {
		return info.getLocalName();
	}

	public Domain getDomain() {
		return info.getDomain();
	}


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

	/**
	 * Shallow copy: the clone shares the same config and info objects.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getDomain());
		sb.append(":");
		sb.append(getLocalName());
		sb.append("=");
		// Object[] values are wrapped in a list so that their elements print; an array {1, 2}
		// prints as [1, 2] rather than as an array identity string.
		sb.append(getValue() instanceof Object[] ? java.util.Arrays.asList((Object[]) getValue()) : getValue());
		return sb.toString();
	}
}
