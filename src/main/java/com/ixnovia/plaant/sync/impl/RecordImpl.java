package com.ixnovia.plaant.sync.impl;

import com.ixnovia.model.Stamp;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.UniqueKey;

import java.util.Collection;
import java.util.Map;

/**
 * Default implementation of a <code>Record</code>
 */
public class RecordImpl extends AbstractRecord {
	protected Map flds;
	protected UniqueKey key;
	protected String recName;
	protected int version;

	/**Instantiates RecordImpl instance
	* @param key
	* @param recname
	* @param fields
	* @param version
	*/
	public RecordImpl(UniqueKey key, String recname, Map fields, int version) {
		super();
		this.key = key;
		// The map is kept as given, not copied, so later changes to it show through getFields and
		// getField.
		this.flds = fields;
		this.recName = recname;
		this.version = version;
	}

	public Field[] getFields() {
		Collection col = flds.values();
		return (Field[])col.toArray( new Field[ col.size() ]);
	}
	
	public Field getField(String fid) {
		return (Field) flds.get(fid);
	}

	/**
	* Helper to get value of SimpleField
	* @param fieldId
	* @return
	*/
	public Object getFieldValue(String fieldId) {
		// Throws NullPointerException when no field has this id.
		return getField(fieldId).getValue();
	}

	
	public UniqueKey getKey() {
		return key;
	}

	/**
	* Helper to get record version
	*/
	public int getVersion() {
		return version;
	}

	/**
	* Helper to get domain
	* @return
	*/
	public Domain getDomain() {
		// Requires a non-null key.
		return key.getDomain();
	}

	public String getLocalName() {
		return recName;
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

	public Stamp getStamp(){
		// Always throws; this record type carries no stamp or state.
		throw new UnsupportedOperationException();
	}
	
	public boolean isInState(String state){
		throw new UnsupportedOperationException();
	}
}
