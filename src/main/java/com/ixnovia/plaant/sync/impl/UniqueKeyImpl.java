/*
 * Identifies a record by its domain and an ordered map from field name to simple field. Hashing
 * and equality walk that map. Two keys match when they have the same domain and the same number of
 * fields, and each named field here equals the other key's field of that name.
 */
package com.ixnovia.plaant.sync.impl;

import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.UniqueKey;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;

public class UniqueKeyImpl implements UniqueKey{

	protected Domain domain;
	/**
	 * Map from field name to field, held as given; every value must be a SimpleField, since
	 * getField and hashCode cast to it.
	 */
	protected LinkedHashMap flds;
	private boolean deleted;
	private Properties props = new Properties();
	
	public UniqueKeyImpl(Domain domain , LinkedHashMap flds ){
		this.domain = domain;
		this.flds = flds;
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
		return (SimpleField)flds.get(fieldId);
	}

	public int hashCode(){
		// Each field's hash is weighted by a growing power of 37 in map order. For two fields with
		// hashes a and b, the result is the domain hash plus 37 times a plus 1369 times b, with
		// int overflow wrapping.
		int h = domain.hashCode();
		int i = 37;
		for (Iterator it = flds.values().iterator(); it.hasNext(); ){
			SimpleField sfield = (SimpleField)it.next();
			h += i * sfield.hashCode();
			i *= 37;
		}
		return h;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof UniqueKey){
			final UniqueKey uniqueKey = (UniqueKey)obj;
			if (uniqueKey.getFields().length != flds.size()){
				return false;
			}
			for (Iterator it = flds.keySet().iterator(); it.hasNext(); ){
				final String str = (String)it.next();
				Field sfield = getField(str);
				final SimpleField ffield;
				try {
					// A key that rejects an unknown name with IllegalArgumentException, as
					// TransientKey does for any name but ID, simply does not match.
					ffield = (SimpleField)uniqueKey.getField(str);
				} catch (IllegalArgumentException e) {
					return false;
				}
				if (!sfield.equals(ffield)){
					return false;
				}
			}
			return domain.equals(uniqueKey.getDomain());
		}
		return false;
	}
	
	public String toString(){
		if (domain == null){
			return super.toString();
		}

		// Prints the domain in braces, followed by the map's own rendering of names and fields.
		return "{" + domain.toString() + "} " + flds;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.UniqueKey#getFields()
	 */
	public Field[] getFields() {
		return (Field[])flds.values().toArray(
				new Field[ flds.values().size()]);
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.UniqueKey#acceptFields(com.ixnovia.plaant.sync.FieldVisitor, java.lang.Object)
	 */
	public Object acceptFields(FieldVisitor fv, Object data) {
		Field[] flds = getFields();
		for (int i = 0; i < flds.length; i++){
			Field fld = flds[i];
			data = fld.accept(fv, data);
		}
		return data;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.metadata.Annotated#isTransient()
	 */
	public boolean isTransient() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.metadata.Annotated#hasField(java.lang.String)
	 */
	public boolean hasField(String name) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.metadata.Annotated#getProperty(java.lang.String)
	 */
	public String getProperty(String name) {
		return props.getProperty(name);
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.UniqueKey#getPropertyKeys()
	 */
	public String[] getPropertyKeys() {
		return (String[])props.keySet().toArray(new String[props.keySet().size()]);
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
		// Identity here means equality as judged by the other key's equals.
		return uk.equals(this);
	}
}
