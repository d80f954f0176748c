/*
 * Presents a connector-backed record as a sync Record. The constructor resolves the object
 * definition from the key's domain name and builds all field adapters up front through the
 * factory, so later lookups read only the stored map. Name, domain and key all come from the given
 * key, and the version is always 1. The typed field getters and parent path return null, while
 * stamp, state and annotation calls throw UnsupportedOperationException.
 */
package com.ixnovia.plaant.sync.impl.plaant;

import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.model.Stamp;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.container.impl.RecordPathNode;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.AbstractRecord;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.CreateException;

/**
 * Implementation of Record wrapping a RecordConnector.
 * 
 */
public class RecordConnectorAdapter extends AbstractRecord {
	private final UniqueKey uk;
	private final Map fields;

	/**
	 * 
	 * @param pc
	 * @param rc
	 * @param key
	 * @throws RemoteException
	 * @throws ContainerException
	 * @throws CreateException
	 */

	public RecordConnectorAdapter(PlaantContainer pc, RecordConnector rc, UniqueKey key) throws RemoteException,
		ContainerException, CreateException {

		 this.uk = key;
		 // The definition is looked up by the domain's qualified name; a missing one is reported
		 // as a ContainerException naming that desk, and no adapters are built.
		 DbObject dbObject = pc.getDbObject(key.getDomain().getQName());
	
		 if (dbObject == null) {
			 throw new ContainerException("Desk " + key.getDomain().getQName() + " not found.");
		 }

		 // Building the adapters reads each connector value and may load component keys through
		 // the desk, which is why RemoteException is declared.
		 this.fields = FieldConnectorAdapterFactory.createFieldAdapters(dbObject, rc, pc);
	}
	
	public String getLocalName() {
		return uk.getDomain().getLocalName();
	}

	public UniqueKey getKey() {
		return uk;
	}

	public int getVersion() {
		return 1;
	}

	public Domain getDomain() {
		return uk.getDomain();
	}

	/**
	 * Unknown ids, including binary fields that the factory skips, raise IllegalStateException
	 * instead of returning null.
	 */
	public Field getField(String fieldId) {
		Field f = (Field) fields.get(fieldId);
		if (f == null)
			throw new IllegalStateException("No such field " + fieldId);

		return f;
	}

	/**
	 * For reference and component fields the value is the unique key; for simple fields it is the
	 * converted connector value.
	 */
	public Object getFieldValue(String fieldId) {
		return getField(fieldId).getValue();
	}

	public Field[] getFields() {
		// The array order follows the map's iteration order, and the factory's HashMap does not
		// tie that order to schema order.
		return (Field[]) fields.values().toArray(new Field[fields.values().size()]);
	}

	@Override
    public CompositeField getCompositeField(String fieldId)
    {
        return null;
    }

	@Override
    public ReferenceField getReferencedField(String fieldId)
    {
        return null;
    }

	@Override
    public SimpleField getSimpleField(String fieldId)
    {
        return null;
    }

	@Override
    public TableField getTableField(String fieldId)
    {
        return null;
    }

	public RecordPathNode[] getParentPath()
    {
	    return null;
    }
	
	@Override
    public BinaryField getBinaryField(String fieldId)
    {
        return null;
    }


	public Stamp getStamp() {
		throw new UnsupportedOperationException();
	}

	
	public boolean isInState(String state) {
		throw new UnsupportedOperationException();
	}

	
	public Object getAnnotation() {
		throw new UnsupportedOperationException();
	}

	
	public void setAnnotation(Object annotation) {
		throw new UnsupportedOperationException();
	}

	
	public Object getAnnotation(String namespace) {
		throw new UnsupportedOperationException();
	}

	
	public void setAnnotation(String namespace, Object annotation) {
		throw new UnsupportedOperationException();
	}

	
	public Object getAnnotatedObject() {
		throw new UnsupportedOperationException();
	}

	
	public String[] getNamespaces() {
		throw new UnsupportedOperationException();
	}

	
	public void addAnnotatedListener(AnnotatedListener l) {
		throw new UnsupportedOperationException();
	}

	
	public void removeAnnotatedListener(AnnotatedListener l) {
		throw new UnsupportedOperationException();
	}

}
