/*
 * Builds the name-to-adapter map for a record. createFieldAdapters starts with an empty map, and
 * createFields then walks the object and each root ancestor returned by getDeskRootObject. It adds
 * one adapter per declared member, chosen by that member's schema type.
 */
package com.ixnovia.plaant.sync.impl.plaant;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Factory creating Field adapters from FieldConnectors.
 * 
 */

public class FieldConnectorAdapterFactory {

	public static Map createFieldAdapters(DbObject dbObject, RecordConnector rc, PlaantContainer pc) throws RemoteException {
		return FieldConnectorAdapterFactory.createFields(dbObject, rc, new HashMap(), pc);
	}
	

	/**
	 * Adds adapters for the declared members of the object and its ancestors,
	 * skipping binary fields.
	 */
	private static Map createFields(DbObject dbObject, RecordConnector rc, Map flds, PlaantContainer pc) throws RemoteException {

		List declared = dbObject.getDeclaredMembers();
		if (declared != null) {
			for (Iterator iterator = declared.iterator(); iterator.hasNext(); ) {
				DbField field = (DbField) iterator.next();
				
				DbFieldType type = field.getType();
				FieldConnector fc = rc.getFieldConnector(field.getName());
				
				// Binary fields are skipped, so their names are absent from the returned map and
				// RecordConnectorAdapter.getField throws for them.
				if (DbFieldType.BINARY_TYPE.equals(type)) {
					continue;
				} else if (DbFieldType.COMPONENT_TYPE.equals(type)) {
					flds.put(field.getName(), new CompositeFieldAdapter(rc.getPrimaryKey(), dbObject, field.getName(), fc, pc));
				} else if (DbFieldType.REFKEY_TYPE.equals(type)) {
					flds.put(field.getName(), new ReferenceFieldAdapter(dbObject, field.getName(), fc, pc));
				} else if (DbFieldType.TABLE_TYPE.equals(type)) {
			        flds.put(field.getName(), new TableFieldAdapter(rc.getPrimaryKey(), dbObject, field.getName(), fc, pc)); 
				} else {
					flds.put(field.getName(), new SimpleFieldAdapter(dbObject, field.getName(), fc, type));
				}
			}
		}
		
		// Recursion goes upward until no ancestor remains; because put replaces, a name declared
		// by both an object and its ancestor ends up with the ancestor's adapter.
		DbObject ancestor = dbObject.getDeskRootObject();
		if(ancestor != null)
			return createFields(ancestor, rc, flds, pc);
		else
			return flds;
	}
}
