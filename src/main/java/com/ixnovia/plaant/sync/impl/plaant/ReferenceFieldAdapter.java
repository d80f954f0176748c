/*
 * Adapts a reference-key field. The constructor reads the connector value, takes the referenced
 * primary key from it, converts it into a unique key of the referenced domain and registers the
 * pair with the container before storing the key. Visitors are dispatched to the reference
 * overload.
 */
package com.ixnovia.plaant.sync.impl.plaant;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.TransientKey;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Implementation of ReferenceField  
 * 
 */
public class ReferenceFieldAdapter extends AbstractReferenceFieldAdapter {

	public ReferenceFieldAdapter(DbObject dbObject, String fieldName, FieldConnector fc, PlaantContainer pc) throws RemoteException {
		super(pc, dbObject, fieldName, fc);
		String refClass = dbField.getRefClass();
		DbObject refDbObject = pc.getDbObject(refClass);
		DbField[] ukfs = refDbObject.getUniqueFields();
		PlaantUniqueKey pk = null;
		Object pkTemp = fc.getValue();

		if (pkTemp instanceof PrimaryKeyCollection) {
			PrimaryKeyCollection pkCol = (PrimaryKeyCollection) pkTemp;
			// Unlike the composite adapter, the collection is read as it stands, without loading
			// keys through the desk.
			List pkeys = pkCol.getPrimaryKeys();
			if (pkeys.isEmpty()){
				pk = null;
			}else{
				pk = (PlaantUniqueKey) pkeys.get(0);
			}
		} else {
			// Any other non-null value must be a PlaantUniqueKey; anything else fails here with
			// ClassCastException.
			pk = (PlaantUniqueKey) pkTemp;
		}
		UniqueKey key = null;
		if(pk != null){
			if (ukfs.length == 0) {
				/*
				 * The referenced object has no unique keys. The key is transient
				 * and only preserves the primary key value.
				 */
				key = new TransientKey(getReferencedDomain(), pk.getPrimaryKey(), pc.session);
				pc.putPK(key, pk);
			} else {

				/*
				 * The keys that make this referenced record have to be represented by
				 * their own records.
				 */
				Desk dsk = pc.getDesk();

				key = createKey(pk, dsk, ukfs, refDbObject, pc);
				pc.putPK(key, pk);
			}
		}
		setKey(key);
	}

	public int getType() {
		return REFERENCE;
	}

	public Object accept(FieldVisitor fv, Object data) {
		return fv.visit(this, data);
	}

	@Override
	public String toString() {
		// For domain Order and field customer this gives "Order:customer=" followed by the key's
		// string form, or null if no key was set.
		return getDomain().getLocalName() + ":" + getLocalName() + "=" + getKey() + "";
	}

}
