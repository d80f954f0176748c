package com.ixnovia.plaant.sync.impl;

import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.UniqueKey;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Default implementation of <code>UniqueKey</code>.
 */
public class DefaultUniqueKey implements UniqueKey {
	
	/**
	 * Free-form annotations; the keys come back from getPropertyKeys and are never compared by
	 * equals or hashCode.
	 */
	private final Properties props = new Properties();
	
	private final Map keys;
	private final Domain domain;
	private boolean deleted;

	/**
	 * Constructs a new key
	 * @param domain
	 * @param keys
	 */
	public DefaultUniqueKey(Domain domain , Field[] keys){
		// LinkedHashMap keeps the constructor's array order, so getFields, hashCode, equals and
		// toString all follow it. A duplicate local name replaces the earlier field but keeps its
		// original position.
		this.keys = new LinkedHashMap();
		this.domain = domain;
		for (int i = 0; i < keys.length; i++){
			final Field key = keys[i];
			this.keys.put(key.getLocalName(), key);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.UniqueKey#getDomain()
	 */
	public Domain getDomain() {
		return domain;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.UniqueKey#getField(java.lang.String)
	 */
	public Field getField(String fieldId) {
		return (Field)keys.get(fieldId);
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.UniqueKey#getFields()
	 */
	public Field[] getFields() {
		return (Field[])keys.values().toArray( new Field[keys.size()]);
	}
	
	/**
	 * Accepts visitor for unique key fields.
	 * @param fv the visitor
	 * @param data
	 * @return
	 */
	public Object acceptFields(FieldVisitor fv , Object data) {
		Field[] flds = getFields();
		for (int i = 0; i < flds.length; i++){
			Field fld = flds[i];
			data = fld.accept(fv, data);
		}
		return data;
	}
	
	/**
	 * Weighted sum in field order: domain + 37*f1 + 1369*f2 + ... Reordering the key fields
	 * changes the hash. Overflow wraps silently.
	 */
	public int hashCode(){
		int h = domain.hashCode();
		int i = 37;
		for (Iterator it = keys.values().iterator(); it.hasNext(); ){
			Field sfield = (Field)it.next();
			h += i * sfield.hashCode();
			i *= 37;
		}
		return h;
	}
	
	public boolean equals(Object obj){
		if (obj instanceof UniqueKey){
			final UniqueKey uniqueKey = (UniqueKey)obj;
			if (uniqueKey.getFields().length != keys.size()){
				return false;
			}
			// Only this key's field names are checked. Both keys have the same number of fields,
			// and a name missing there is compared against whatever the other key's getField
			// returns.
			for (Iterator it = keys.keySet().iterator(); it.hasNext(); ){
				final String str = (String)it.next();
				Field sfield = getField(str);
				final Field ffield;
				try {
					ffield = uniqueKey.getField(str);
				} catch (IllegalArgumentException e) {
					return false;
				}
				if (!sfield.equals(ffield)){
					return false;
				}
			}
			// Domain is checked last, after all fields have matched.
			return domain.equals(uniqueKey.getDomain());
		}
		return false;
	}
	
	public String toString(){
		// Without a domain, fall back to Object's identity string.
		if (domain == null){
			return super.toString();
		}

		final StringBuffer buf = new StringBuffer( " [" + domain.toString() + "] ");
		final Field[] flds = getFields();
		for (int i = 0; i < flds.length; i++){
			final Field fld = flds[i];
			buf.append(fld.toString());
			if ( i < flds.length -1 ){
				buf.append( ',' );
			}
		}
		return buf.toString();
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.metadata.Annotated#isTransient()
	 */
	public boolean isTransient() {
		//TODO implement in future if it will be necessary
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.metadata.Annotated#hasField(java.lang.String)
	 */
	public boolean hasField(String name) {
		//TODO implement in future if it will be necessary
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.metadata.Annotated#getProperty(java.lang.String)
	 */
	public String getProperty(String name) {
		return props.getProperty(name);
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.metadata.Annotated#putProperty(java.lang.String, java.lang.String)
	 */
	public void putProperty(String name, String value) {
		props.setProperty(name, value);
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.UniqueKey#isDeleted()
	 */
	public boolean isDeleted() {
		return deleted;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.UniqueKey#setDeleted(boolean)
	 */
	public void setDeleted(boolean b) {
		deleted = b;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.UniqueKey#isIdentical(com.ixnovia.plaant.sync.UniqueKey)
	 */
	public boolean isIdentical(UniqueKey uk) {
		// Delegates to the other key's equals, so the result follows that key's rules.
		return uk.equals(this);
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.UniqueKey#getPropertyKeys()
	 */
	public String[] getPropertyKeys() {
		return (String[])props.keySet().toArray(new String[props.keySet().size()]);
	}
		
}
