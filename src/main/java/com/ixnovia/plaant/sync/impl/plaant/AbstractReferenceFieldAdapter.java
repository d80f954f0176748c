/*
 * Turns fields that point at records of another object into unique keys. The constructor resolves
 * the referenced object's domain through the container, and setKey accepts only keys from that
 * domain, so subclasses compute a key in their constructors and store it through setKey. The
 * static createKey turns a primary key into a unique key made of one adapter per unique field of
 * the referenced object. It reads values from that record's connector when the record can be
 * loaded.
 */
package com.ixnovia.plaant.sync.impl.plaant;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.FieldConnectorImpl;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DefaultUniqueKey;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;

public abstract class AbstractReferenceFieldAdapter extends AbstractFieldAdapter implements ReferenceField {

	private final Domain referencedDomain;

	private UniqueKey key;

	public AbstractReferenceFieldAdapter(PlaantContainer plaantContainer, DbObject dbObject, String fieldName,
			FieldConnector fc) {
		super(dbObject, fieldName, fc);
		// If the container has no definition for refClass, refDbObject is null and the line after
		// this one throws NullPointerException.
		String refClass = dbField.getRefClass();
		DbObject refDbObject = plaantContainer.getDbObject(refClass);
		this.referencedDomain = refDbObject.getDomain();
	}
	
	public UniqueKey getKey() {
		return key;
	}

	public final Object getValue() {
		return getKey();
	}

	public Domain getReferencedDomain() {
		return referencedDomain;
	}

	public void setKey(UniqueKey key) {
		// A null key is always accepted and clears the reference; a non-null key from any other
		// domain is rejected before the stored key changes.
		if (key != null) {
			Domain referencedDomain = getReferencedDomain();
			if (!referencedDomain.equals(key.getDomain())) {
				throw new IllegalStateException(
						"Incompatible key passed as the argument. Only '" + referencedDomain + "' domain accepted.");
			}
		}
		this.key = key;
	}

	public Record getReferencedRecord() {
		return null;
	}

	public Record createReferencedRecord() {
		return null;
	}
	
	public void removeReferencedRecord() {}

	
	public static DefaultUniqueKey createKey(PlaantUniqueKey pk, Desk dsk, DbField[] ukfs, DbObject refDbObject, PlaantContainer pc) throws RemoteException
	{
		RecordConnector refRC = null;
		if(pk != null) {
			try {
				// Lookup failures are only logged and leave refRC null, so the key is still built,
				// using fresh connectors created from the field name alone.
				refRC = dsk.getRecordConnector(pk);
			} catch (RemoteException e) {
				Log.err(e);
			} catch (RecordNotFoundException e) {
				Log.warn(e.getMessage());
			}
		}
			
		Field[] keyFields = new Field[ukfs.length];
		for (int i = 0; i < ukfs.length; i++) {
			DbField ukf = ukfs[i];
			FieldConnector rfc;
			if(refRC != null) {
				rfc = refRC.getFieldConnector(ukf.getName());
			} else {
				rfc = new FieldConnectorImpl(ukf.getName(), null);
			}
			
			// The field type picks the adapter; component and reference key fields go through
			// their own constructors, which may build nested keys in turn.
			if (ukf.getType().equals(DbFieldType.COMPONENT_TYPE))
			{
				keyFields[i] = new CompositeFieldAdapter(pk, refDbObject, ukf.getName(), rfc, pc);
			} else if (ukf.getType().equals(DbFieldType.REFKEY_TYPE)) {
				keyFields[i] = new ReferenceFieldAdapter(refDbObject, ukf.getName(), rfc, pc);
			} else {
				keyFields[i] = new SimpleFieldAdapter(refDbObject, ukf.getName(), rfc, ukf.getType());
			}
		}
		
		return new DefaultUniqueKey(refDbObject.getDomain(), keyFields);
	}
}
