/*
 * Adapts a component field, whose connector value is either a single primary key or a collection
 * of them. The constructor takes the referenced primary key from that value, turns it into a
 * unique key and registers the pair with the container. Composite record access goes through the
 * inherited reference methods.
 */
package com.ixnovia.plaant.sync.impl.plaant;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.PrimaryKeysCollectionState;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.TransientKey;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Implementation of CompositeField wrapping a FieldConnector.
 */
public class CompositeFieldAdapter extends AbstractReferenceFieldAdapter implements CompositeField
{

	public CompositeFieldAdapter(PlaantUniqueKey recordKey, DbObject dbObject, String fieldName, FieldConnector fc, PlaantContainer pc) throws RemoteException
	{
		super(pc, dbObject, fieldName, fc);
		String refClass = dbField.getRefClass();
		DbObject refDbObject = pc.getDbObject(refClass);
		DbField[] ukfs = refDbObject.getUniqueFields();
		PlaantUniqueKey pk = null;
		Object pkTemp = fc.getValue();
		Desk dsk = pc.getDesk();

		if (pkTemp instanceof PrimaryKeyCollection)
		{
			PrimaryKeyCollection pkCol = (PrimaryKeyCollection) pkTemp;
			
			List pkeys = pkCol.getPrimaryKeys();
			// Collections already fetched or finished by the GUI are used as they are; in any
			// other state the keys are loaded through the desk for this record and field name.
			if (pkCol.getState().equals(PrimaryKeysCollectionState.FETCHED) || pkCol.getState().equals(PrimaryKeysCollectionState.GUI_FINISHED))
			{
				pkeys = pkCol.getPrimaryKeys();
			} else
			{	// keys not fetched yet, load them from the server
				pkeys = pkCol.getPrimaryKeys(dsk, recordKey, fieldName, null);
			}
			if (pkeys.isEmpty())
			{
				pk = null;
			} else
			{
				// Only the first key of the collection is used; an empty collection leaves the
				// field with a null key.
				pk = (PlaantUniqueKey) pkeys.get(0);
			}
		} else
		{
			pk = (PlaantUniqueKey) pkTemp;
		}

		UniqueKey key = null;
		if (pk != null)
		{
			// The key's shape depends on the referenced object: with no unique fields only the
			// primary key value is kept, otherwise each unique field gets its own adapter.
			if (ukfs.length == 0)
			{
				/*
				 * The referenced object has no unique keys. The key is
				 * transient and only preserves the primary key value.
				 */
				key = new TransientKey(getReferencedDomain(), pk.getPrimaryKey(), pc.session);
				pc.putPK(key, pk);
			} else
			{
				/*
				 * The keys that make this referenced record have to be represented by
				 * their own records.
				 */
				key = createKey(pk, dsk, ukfs, refDbObject, pc);
				pc.putPK(key, pk);
			}
		}
		setKey(key);
	}

	public Record getCompositeRecord()
	{
		return getReferencedRecord();
	}

	public Domain getCompositeRecordDomain()
	{
		return getReferencedDomain();
	}

	public Object accept(FieldVisitor fv, Object data)
	{
		return fv.visit(this, data);
	}

	public int getType()
	{
		return COMPOSITE;
	}
}
