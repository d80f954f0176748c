/*
 * Backs a record's table-valued field whose stored value, read and written through the
 * FieldConnector, is a PrimaryKeyCollection of PlaantUniqueKey entries (or null before the first
 * key is added). Table records and the keys seen by callers come from the RecordNavigator of the
 * parent record's container. Each navigator-based method requires that container to implement
 * Navigatable and throws IllegalStateException otherwise. addKey changes the collection and then
 * writes the parent record to its container, while removeKey, setKeys and setMainIndex only change
 * the collection in memory. Namespace annotations are kept as connector properties.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.businessFunctions.RecordNavigator;
import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.InsertException;
import com.ixnovia.plaant.sync.Navigatable;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.util.Log;

import java.util.Iterator;
import java.util.List;

public class PlaantTableField implements TableField
{
	/**
	 * Supplies the field's stored value, cast to PrimaryKeyCollection by every key method, and the
	 * property store used for namespace annotations.
	 */
	protected FieldConnector connector;
	/**
	 * Record that owns this field; its container supplies the navigator and receives the insert or
	 * update done by addKey.
	 */
	protected PlaantRecord record;
	protected Domain domain;
	/**
	 * Passed to the navigator to select this field's table, and used to find the member in the
	 * parent record's DbObject.
	 */
	protected String fieldName;

	public PlaantTableField(String fname, Domain domain, FieldConnector connector, PlaantRecord parentRec)
	{
		this.fieldName = fname;
		this.domain = domain;
		this.connector = connector;
		this.record = parentRec;
	}

	public Object accept(FieldVisitor fv, Object data)
	{
		return fv.visit(this, data);
	}

	public Object clone()
	{
		throw new UnsupportedOperationException("Unsupported !!");
	}

	public com.ixnovia.plaant.sync.Domain getDomain()
	{
		return domain;
	}

	public String getLocalName()
	{
		return fieldName;
	}

	public int getType()
	{
		return TABLE;
	}

	public Object getValue()
	{
		return connector.getValue();
	}

	/**
	 * Returns null when the field has no collection yet or the collection reports no main key,
	 * since instanceof is false only for null here.
	 */
	public PlaantUniqueKey getMainPrimaryKey()
	{
		PrimaryKeyCollection pkc = (PrimaryKeyCollection) getValue();
		if (pkc == null)
		{
			return null;
		}
		if (!(pkc.getMainPrimaryKey() instanceof PlaantUniqueKey))
		{
			return null;
		}
		return pkc.getMainPrimaryKey();
	}

	/**
	 * Asks the navigator for the main key instead of reading the local collection, then scans this
	 * field's table records in order and returns the first whose key equals it. Returns null when
	 * there is no main key, no iterator or no match. Matching uses the key class's equals, so for
	 * the two key classes here a persistent key never matches a transient one.
	 */
	public Record getMainRecord()
	{
		PlaantUniqueKey mainPUK = null;
		Container container = record.getContainer();
		if (container instanceof Navigatable)
		{ //usual path
			RecordNavigator navigator = ((Navigatable) container).getNavigator();
			mainPUK = navigator.getMainPrimaryKey(record, fieldName);
			if (mainPUK == null) return null;
			RecordsIterator it = getTableRecords();
			if (it == null) return null;
			while (it.hasMoreRecords())
			{
				Record rec = it.nextRecord();
				if (mainPUK.equals(rec.getKey()))
				{
					return rec;
				}
			}
		} else
		{
			throw new IllegalStateException("container is not navigable");
		}
		return null;
	}

	public boolean isTransient()
	{
		return false;
	}

	/**
	 * Each key must be a PlaantUniqueKey or the cast below throws ClassCastException. After the
	 * collection changes, the parent record is inserted if its container does not yet hold its
	 * key, or updated otherwise. A record with no container is changed only in memory.
	 * InsertException and ContainerException are logged and not rethrown.
	 */
	public void addKey(UniqueKey key)
	{
		//add (if needed) to multipk then save
		PrimaryKeyCollection collection = (PrimaryKeyCollection) connector.getValue();
		// The first key creates the collection and stores it through the connector, so later reads
		// of the value see it.
		if (collection == null)
		{
			collection = new PrimaryKeyCollection();
			connector.setValue(collection);
		}
		// contains relies on equals, e.g. a PlaantUniqueKeyImpl with the same domain and id as an
		// entry already listed is not added a second time.
		if (!collection.getPrimaryKeys().contains(key))
		{
			collection.addPrimaryKey((PlaantUniqueKey) key);
		}

		Container container = record.getContainer();
		try
		{
			if (container != null)
			{ //record.container is exists
				if (!container.exists(record.getKey()))
				{ //record does not exists in a container
					try
					{
						container.insert(record);
					}
					catch (InsertException e)
					{
						Log.err(e);
					}
				}
				else
				{ //record already exists, only update
					container.update(record);
				}
			}
		}
		catch (ContainerException e)
		{
			Log.err(e);
		}
	}

	/**
	 * These keys come from the navigator, not from the connector's collection; getKeysInternal
	 * reads the collection directly.
	 */
	public UniqueKey[] getKeys()
	{
		// get table keys from a navigator
		Container container = record.getContainer();
		if (container instanceof Navigatable)
		{ //usual path
			RecordNavigator navigator = ((Navigatable) container).getNavigator();
			return navigator.getTableKeys(record, fieldName);
		}
		else
		{
			throw new IllegalStateException("container is not navigable");
		}
	}

	/**
	 * Returns an empty array when there is no collection, no list, or any element that is not a
	 * UniqueKey. Otherwise it copies the list into a new array, so reordering the array does not
	 * affect the collection, although the key objects themselves are shared.
	 */
	public PlaantUniqueKey[] getKeysInternal()
	{
		PrimaryKeyCollection collection = (PrimaryKeyCollection) connector.getValue();
		if (collection == null)
		{
			return new PlaantUniqueKey[0];
		}
		List pkList = collection.getPrimaryKeys();
		if (pkList == null)
		{
			return new PlaantUniqueKey[0];
		}
		for (Iterator items = pkList.iterator(); items.hasNext();)
		{
			Object key = items.next();
			if (!(key instanceof UniqueKey))
			{
				return new PlaantUniqueKey[0];
			}
		}
		return (PlaantUniqueKey[]) pkList.toArray(new PlaantUniqueKey[pkList.size()]);
	}

	/**
	 * Marks the key instead of removing it: the entry stays in the collection with its deleted
	 * flag set. lastIndexOf finds the last equal entry, and the stored instance is flagged, not
	 * the argument. Throws IllegalStateException when no entry equals the key. Unlike addKey,
	 * nothing is written to the container.
	 */
	public void removeKey(UniqueKey key)
	{
		//mark the key as deleted
		PrimaryKeyCollection collection = (PrimaryKeyCollection) connector.getValue();
		int index = collection.getPrimaryKeys().lastIndexOf(key);
		if (index >= 0)
		{ //key found
			PlaantUniqueKey origKey = (PlaantUniqueKey) collection.getPrimaryKeys().get(index);
			origKey.setDeleted(true);
		}
		else
		{
			throw new IllegalStateException("no such key");
		}
	}

	/**
	 * Clears the collection, then adds the given keys in array order. Unlike addKey, duplicates
	 * are not filtered out, and each key must be a PlaantUniqueKey.
	 */
	public void setKeys(UniqueKey[] keys)
	{
		// remove and add keys in the collection
		PrimaryKeyCollection collection = (PrimaryKeyCollection) connector.getValue();
		collection.resetPrimaryKeys();

		for (int i = 0; i < keys.length; i++)
		{
			collection.addPrimaryKey((PlaantUniqueKey) keys[i]);
		}
	}

	/**
	 * Does nothing when the field has no collection yet.
	 */
	public void setMainIndex(int newMainIndex)
	{
		PrimaryKeyCollection collection = (PrimaryKeyCollection) connector.getValue();
		if (collection != null)
		{
			collection.setMainIndex(newMainIndex);
		}
	}

	/**
	 * Builds a new DomainImpl on every call from the referenced DbObject of this field's member in
	 * the parent record's definition.
	 */
	public com.ixnovia.plaant.sync.Domain getReferencedDomain()
	{
		DbObject dbObject = record.getDbObject();
		DbField member = dbObject.getMember(fieldName);
		return new DomainImpl(member.getRefDbObject());
	}

	public Record createTableRecord()
	{
		Container container = record.getContainer();
		if (container instanceof Navigatable)
		{
			//usual path
			RecordNavigator navigator = ((Navigatable) container).getNavigator();
			return navigator.createTableRecord(record, fieldName);
		}
		throw new IllegalStateException("");
	}

	public void removeTableRecord(UniqueKey uk)
	{
		Container container = record.getContainer();
		if (container instanceof Navigatable)
		{
			//usual path
			RecordNavigator navigator = ((Navigatable) container).getNavigator();
			navigator.removeTableRecord(record, fieldName, uk);
			return;
		}
		throw new IllegalStateException("");
	}

	/**
	 * Removes by the record's key, so it acts the same as removeTableRecord(UniqueKey) called with
	 * rec.getKey().
	 */
	public void removeTableRecord(Record rec)
	{
		Container container = record.getContainer();
		if (container instanceof Navigatable)
		{
			//usual path
			RecordNavigator navigator = ((Navigatable) container).getNavigator();
			navigator.removeTableRecord(record, fieldName, rec.getKey());
			return;
		}
		throw new IllegalStateException("");
	}

	/**
	 * Also used by getMainRecord to scan for the main record.
	 */
	public RecordsIterator getTableRecords()
	{
		Container container = record.getContainer();
		if (container instanceof Navigatable)
		{ //usual path
			RecordNavigator navigator = ((Navigatable) container).getNavigator();
			return navigator.getTableRecords(record, fieldName);
		}
		else
		{
			throw new IllegalStateException("container is not navigable");
		}
	}

	public RecordsArray getTableRecordsArray()
	{
		Container container = record.getContainer();
		if (container instanceof Navigatable)
		{ //usual path
			RecordNavigator navigator = ((Navigatable) container).getNavigator();
			return navigator.getTableRecordsArray(record, fieldName);
		}
		else
		{
			throw new IllegalStateException("container is not navigable");
		}
	}

	public Domain getTableRecordsDomain()
	{
		return null;
	}

	public Object getAnnotatedObject()
	{
		return null;
	}

	public Object getAnnotation()
	{
		return null;
	}

	/**
	 * Reads the connector property named by the namespace, so a value stored with
	 * setAnnotation(String, Object) is read back here.
	 */
	public Object getAnnotation(String namespace)
	{
		return connector.getProperty(namespace);
	}

	public String[] getNamespaces()
	{
		throw new UnsupportedOperationException("still unsupported");
	}

	public void setAnnotation(Object annotation)
	{
		throw new UnsupportedOperationException("still unsupported");
	}

	public void setAnnotation(String namespace, Object annotation)
	{
		connector.putProperty(namespace, annotation);
	}

	/**
	 * Listeners are neither kept nor notified.
	 */
	public void addAnnotatedListener(AnnotatedListener l)
	{
	}

	public void removeAnnotatedListener(AnnotatedListener l)
	{
	}

}
