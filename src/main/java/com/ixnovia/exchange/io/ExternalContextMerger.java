/*
 * Merges a closure of source records, starting at its root, into the destination store reached
 * through an ExternalContextServer, with one commit or rollback per closure. Each source unique
 * key is resolved to a destination key. Resolution checks records created in the current closure
 * first, then earlier query results, then a filter query built by FilterMetadataHelper. If nothing
 * is found, a new record is created. The Copier visitor then copies fields and recurses into
 * composite, reference and table records, and the processed map keeps any source record from being
 * modified twice. convertToPublicUniqueKey goes the other way and builds an exchange key from a
 * destination record's unique fields.
 */
package com.ixnovia.exchange.io;

import com.ixnovia.exchange.LastUsedKeys;
import com.ixnovia.exchange.getters.ReferenceGetter;
import com.ixnovia.exchange.sync.ExchangeAbstractField;
import com.ixnovia.exchange.sync.ExchangeCompositeField;
import com.ixnovia.exchange.sync.ExchangeReferenceField;
import com.ixnovia.exchange.sync.ExchangeSimpleField;
import com.ixnovia.exchange.sync.ExchangeUniqueKey;
import com.ixnovia.exchange.sync.fieldinfo.DefaultFieldSyncInfo;
import com.ixnovia.exchange.sync.fieldinfo.DynamicFieldSyncInfoBbuilder;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.businessFunctions.impl.ExternalContextServer;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.BinaryValue;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.UniqueKeyMap;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * 
 * Algorithme a plat:
 * 	A chaque pk/uk qui est en entree, on determine la nouvelle pk ou on la cree (si pas resolu via uk)
 * 		Puis on recopie les champs 
 *
 */
public class ExternalContextMerger extends AbstractClosureMerger {
	private static final Logger logger = Logger.getLogger(ExternalContextMerger.class.getName());

	/**
	 * Source keys of records created during the current closure, mapped to their new destination
	 * keys. It is cleared at the start of each mergeClosure and checked first by resolveUniqueKey,
	 * so repeated references inside one closure reuse the same new record.
	 */
	private final UniqueKeyMap<PlaantUniqueKey> tmpUk2transient;

	/**
	 * Cache of keys resolved by querying. Unlike tmpUk2transient it survives across closures and
	 * is cleared only by notifyStartMerge and notifyEndMerge.
	 */
	private final LastUsedKeys uk2pk;

	/**
	 * Source keys already copied; only membership matters, so the stored value is always the empty
	 * string. It is cleared only by the notify methods, so a record copied in one closure is
	 * skipped in later closures of the same merge.
	 */
	private final UniqueKeyMap<String> processed;

	private final MyExternalContextServer context;

	private final FilterMetadataHelper helper;

	private final DynamicFieldSyncInfoBbuilder builder = new DynamicFieldSyncInfoBbuilder();

	/**
	 * Subclass that exposes the server's inherited browser, desk and container fields so the
	 * merger can query keys directly.
	 */
	private static class MyExternalContextServer extends ExternalContextServer {

		private static final long serialVersionUID = -2094160600716087012L;

		public MyExternalContextServer(InitialContext initialContext) throws RemoteException, NamingException, CreateException {
			super(initialContext);
		}

		public DbBrowser getDbBrowser() {
			return browser;
		}

		public DbObject findDbObject(String deskName) throws RemoteException {
			return browser.findObject(deskName);
		}

		public List<PlaantUniqueKey> findKeys(Metadata metadata) throws RemoteException, QueryException {
			return desk.metadataChanged(metadata, null, null, container, false, true);
		}

		public Desk getDesk() {
			return desk;
		}

		public Container getContainer() {
			return container;
		}
	}

	public ExternalContextMerger(Properties properties) throws RemoteException, NamingException, CreateException {
		this(new InitialContext(properties));
	}

	public ExternalContextMerger(InitialContext initialContext) throws RemoteException, NamingException, CreateException {
		uk2pk = new LastUsedKeys();
		tmpUk2transient = new UniqueKeyMap<PlaantUniqueKey>();
		processed = new UniqueKeyMap<String>();
		context = new MyExternalContextServer(initialContext);
		helper = new FilterMetadataHelper(context.getDbBrowser());
	}

	public void notifyStartMerge() {
		uk2pk.clear();
		processed.clear();
	}

	public void notifyEndMerge() {
		uk2pk.clear();
		processed.clear();
	}

	private void pkPut(UniqueKey key, PlaantUniqueKey plaantKey) {
		uk2pk.put(key, plaantKey);
	}

	private void transientPut(UniqueKey key, PlaantUniqueKey plaantKey) {
		tmpUk2transient.put(key, plaantKey);
	}

	/**
	 * Returns null for a transient key. It also returns null when the helper finds no field that
	 * yields a filter rule. Remote failures are rethrown as ContainerException.
	 */
	public Metadata createPlaantMetadata(UniqueKey uk) throws ContainerException {
		if (uk.isTransient()) {
			return null;
		}
		try {
			return helper.createUniqueKeyFilterMetadata(uk);
		} catch (RemoteException e) {
			throw new ContainerException(e);
		}
	}

	/**
	 * Looks up destination keys with a metadata query. An empty result gives null. Several matches
	 * are logged, and the first one is taken. Checked failures become RuntimeException, which
	 * mergeClosure catches and rolls back.
	 */
	private PlaantUniqueKey find(UniqueKey key) {
		try {
			Metadata metadata = createPlaantMetadata(key);
			List<PlaantUniqueKey> keys = context.findKeys(metadata);
			if (keys.size() == 0) {
				return null;
			}
			else {
				if (keys.size() > 1) {
					logger.info("The key is not unique (there is '" + keys.size() + "' records for uk='" + key + "' domain='" + (key == null ? null : key.getDomain()) + "'");
				}
				return keys.get(0);
			}

		} catch (ContainerException e) {
			throw new RuntimeException(e);
		} catch (QueryException e) {
			throw new RuntimeException(e);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Resolution order: keys created in this closure, then cached query results, then a query for
	 * non-transient keys only. A transient key therefore resolves only if a record was already
	 * created for it in the same closure. Otherwise it returns null and the caller creates one.
	 */
	private PlaantUniqueKey resolveUniqueKey(UniqueKey key) {
		if (key == null) {
			return null;
		}
		PlaantUniqueKey plaantKey = tmpUk2transient.get(key);
		if (plaantKey != null) {
			return plaantKey;
		}

		plaantKey = uk2pk.get(key);
		if (plaantKey != null) {
			return plaantKey;
		}

		if (!key.isTransient()) {
			plaantKey = find(key);
			if (plaantKey != null) {
				pkPut(key, plaantKey);
			}
		}
		return plaantKey;
	}

	/**
	 * Test-and-set: the first call for a key records it and returns false, and every later call
	 * returns true.
	 */
	private boolean processed(UniqueKey key) {
		if (processed.containsKey(key)) {
			return true;
		}
		else {
			processed.put(key, "");
			return false;
		}
	}

	/**
	 * Registering the new record under the source key lets later references to that key within
	 * this closure resolve to it instead of creating a duplicate.
	 */
	private PlaantUniqueKey registerNewRecord(UniqueKey uniqueKey, Record plaantRecord) {
		Log.deb(" CREATE uk=" + uniqueKey);
		PlaantUniqueKey plaantKey = (PlaantUniqueKey) plaantRecord.getKey();
		transientPut(uniqueKey, plaantKey);
		return plaantKey;
	}

	/**
	 * Returns null without copying when the source key was already processed. Otherwise it loads
	 * the destination record and lets the copier fill it, which may recurse back here for nested
	 * records.
	 */
	private Record modify(Record sourceRecord, PlaantUniqueKey destUniqueKey, Copier copier) throws RecordNotFoundException {
		if (processed(sourceRecord.getKey())) {
			return null;
		}
		Log.deb(" MODIFY source=" + sourceRecord);
		Record destRecord = context.getRecord(destUniqueKey);
		copier.copy(sourceRecord, destRecord);
		return destRecord;
	}

	private PlaantUniqueKey createRecord(UniqueKey uniqueKey, Domain domain) throws AddException, ApplicationErrorException {
		Record plaantRecord = context.create(domain);
		return registerNewRecord(uniqueKey, plaantRecord);
	}

	/**
	 * Creates the target record and points the destination reference field at its new key.
	 */
	private PlaantUniqueKey createReferenceRecord(UniqueKey uniqueKey, ReferenceField referenceField) {
		try {
			Record plaantRecord = context.create(uniqueKey.getDomain());
			referenceField.setKey(plaantRecord.getKey());
			return registerNewRecord(uniqueKey, plaantRecord);
		} catch (AddException e) {
			throw new RuntimeException(e);
		} catch (ApplicationErrorException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same as createReferenceRecord, but the new key is appended to the destination table field.
	 */
	private PlaantUniqueKey createTableRecord(UniqueKey uniqueKey, TableField tableField) {
		try {
			Record plaantRecord = context.create(uniqueKey.getDomain());
			tableField.addKey(plaantRecord.getKey());
			return registerNewRecord(uniqueKey, plaantRecord);
		} catch (AddException e) {
			throw new RuntimeException(e);
		} catch (ApplicationErrorException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A source property equal to "true" forces creation even when the key would resolve. For
	 * example, a record with forceInsert "true" whose key already matches a stored record still
	 * gets a new record. Any other value, or no property, goes through resolveUniqueKey first.
	 */
	private Record mergeRecord(Record record, Copier copier) throws AddException, ApplicationErrorException, RecordNotFoundException {
		UniqueKey key = record.getKey();
		PlaantUniqueKey plaantKey = null;
		if ("true".equals(record.getProperty("com.ixnovia.plaant.sync.forceInsert"))) {
			plaantKey = createRecord(key, record.getDomain());
		}
		else {			
			plaantKey = resolveUniqueKey(key);
			if (plaantKey == null) {
				plaantKey = createRecord(key, record.getDomain());
			}
		}		
		Record plaantRecord = modify(record, plaantKey, copier);
		return plaantRecord;
	}

	/**
	 * One transaction per closure: commit after the whole tree is copied. Any failure rolls back
	 * and is rethrown: the three checked failures wrapped, unchecked exceptions, including those
	 * wrapped inside the copier or thrown by the commit, as they are.
	 */
	public void mergeClosure(ClosureReferenceGetter closure) {
		try {
			Record record = closure.getRoot();
			// Cleared per closure so records created in an earlier, already committed closure are
			// found through the query or the cache, not this map.
			tmpUk2transient.clear();
			context.addRootDomain(record.getDomain());
			Copier copier = new Copier(closure);
			mergeRecord(record, copier);
			// Commit happens only after the whole tree has been copied, so a failure anywhere in
			// the recursion rolls back every change of this closure.
			context.commit();
		} catch (AddException e) {
			context.rollback();
			throw new RuntimeException(e);
		} catch (ApplicationErrorException e) {
			context.rollback();
			throw new RuntimeException(e);
		} catch (RecordNotFoundException e) {
			context.rollback();
			throw new RuntimeException(e);
		} catch (RuntimeException e) {
			context.rollback();
			throw e;
		}
	}

	/**
	 * Field visitor whose data argument is the destination record. Each visit looks up the
	 * destination field by the source field's local name and silently skips fields the destination
	 * lacks.
	 */
	private class Copier implements FieldVisitor {
		private final ReferenceGetter getter;

		public Copier(ReferenceGetter getter) {
			this.getter = getter;
		}

		public void copy(Record source, Record destination) {
			source.acceptFields(this, destination);
		}

		public Object visit(SimpleField sf, Object data) {
			Record dest = (Record) data;
			String localName = sf.getLocalName();
			SimpleField field = dest.getSimpleField(localName);
			if (field != null) {
				Object value = sf.getValue();
				field.setValue(value);
			}
			return data;
		}

		/**
		 * The destination composite record already exists, so no key is resolved or created. The
		 * source composite record is copied straight into it.
		 */
		public Object visit(CompositeField sourceField, Object data) {
			Record destRecord = (Record) data;
			String localName = sourceField.getLocalName();
			CompositeField destField = destRecord.getCompositeField(localName);
			if (destField != null) {
				Record plaantRecord = destField.getCompositeRecord();
				PlaantUniqueKey plaantKey = (PlaantUniqueKey) plaantRecord.getKey();
				try {
					Record sourceCompositeRecord = getter.getReferencedRecord(sourceField);
					modify(sourceCompositeRecord, plaantKey, this);
				} catch (RecordNotFoundException e) {
					throw new RuntimeException(e);
				}
			}
			return data;
		}

		/**
		 * A null source key leaves the destination field unchanged. Otherwise the key is resolved
		 * or a record is created, and in both branches the destination field ends up pointing at
		 * the destination key.
		 */
		public Object visit(ReferenceField sourceField, Object data) {
			Record destRecord = (Record) data;
			String localName = sourceField.getLocalName();
			ReferenceField destField = destRecord.getReferencedField(localName);
			if (destField != null) {
				UniqueKey key = sourceField.getKey();
				if (key != null) {
					PlaantUniqueKey plaantKey = resolveUniqueKey(key);
					if (plaantKey == null) {
						// We do not have this record yet, create it transient
						// just to know its primary key
						plaantKey = createReferenceRecord(key, destField);
					}
					else {
						destField.setKey(plaantKey);
					}
					// If the getter returns no referenced record, only the link is set and the
					// target's fields are not copied.
					Record sourceReferencedRecord = getter.getReferencedRecord(sourceField);
					if (sourceReferencedRecord != null) {
						try {
							modify(sourceReferencedRecord, plaantKey, this);
						} catch (RecordNotFoundException e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
			return data;
		}

		/**
		 * The i-th source record is paired with the i-th key from getKeys, so getKeys must hold at
		 * least getSize entries. Resolved keys are appended and their domain registered with the
		 * context. New ones are created and appended by createTableRecord.
		 */
		public Object visit(TableField sourceField, Object data) {
			Record destRecord = (Record) data;
			String localName = sourceField.getLocalName();
			TableField destField = destRecord.getTableField(localName);
			if (destField != null) {
				RecordsArray sourceTableRecords = getter.getTableRecords(sourceField);
				for (int i = 0; i < sourceTableRecords.getSize(); i++) {
					Record sourceTableRecord = sourceTableRecords.getRecord(i);
					UniqueKey key = sourceField.getKeys()[i];
					PlaantUniqueKey plaantKey = resolveUniqueKey(key);
					if (plaantKey == null) {
						// We do not have this record yet, create it transient
						// just to know its primary key
						plaantKey = createTableRecord(key, destField);
					}
					else {
						destField.addKey(plaantKey);
						context.addRootDomain(plaantKey.getDomain());
					}					
					if (sourceTableRecord != null) {
						try {
							modify(sourceTableRecord, plaantKey, this);
						} catch (RecordNotFoundException e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
			return data;
		}

		/**
		 * Binary values are passed to the destination field without conversion.
		 */
		public Object visit(BinaryField sourceField, Object data) {
			Record destRecord = (Record) data;
			String localName = sourceField.getLocalName();
			BinaryField destField = destRecord.getBinaryField(localName);
			if (destField != null) {
				BinaryValue binValue = sourceField.getBinaryValue();
				destField.setBinaryValue(binValue);
			}
			return data;
		}
	}

	/**
	 * Builds an exchange key from the destination record's declared unique fields, and returns
	 * null when there are none. Reference targets are converted through the public method, so they
	 * get its ID fallback. Composite targets use this method, so a composite without unique fields
	 * makes the whole result null. A null referenced key yields a field with a null key.
	 */
	private ExchangeUniqueKey convertToPublicUniqueKeyInternal(PlaantUniqueKey key) throws RemoteException, RecordNotFoundException {
		Domain domain = key.getDomain();
		DbObject dbObject = helper.getDbObject(domain);
		DbField[] uniqueFields = dbObject.getUniqueFields();
		if(uniqueFields==null||uniqueFields.length==0) {
			return null;
		}
		else {
			ExchangeAbstractField[] keyFields = new ExchangeAbstractField[uniqueFields.length];
			Record record = context.getRecord(key);
			for (int i = 0; i < uniqueFields.length; i++) {
				DbField dbField = uniqueFields[i];
				String name = dbField.getName();
				Field field = record.getField(name);
				DefaultFieldSyncInfo fieldSyncInfo = builder.getFieldSyncInfo(field);
				int type = field.getType();
				switch (type) {
				case Field.SIMPLE: { // simple field
					ExchangeSimpleField simple = new ExchangeSimpleField(fieldSyncInfo);
					simple.setValue(field.getValue());
					keyFields[i] = simple;
					break;
				}
				case Field.REFERENCE: { // reference field
					PlaantUniqueKey refKey = (PlaantUniqueKey) ((ReferenceField) field).getKey();
					ExchangeUniqueKey publicUniqueKey = null;
					if (refKey != null) {
						publicUniqueKey = convertToPublicUniqueKey(refKey);
						if (publicUniqueKey == null) {
							return null;
						}
					}
					ExchangeReferenceField reference = new ExchangeReferenceField(fieldSyncInfo);
					reference.setKey(publicUniqueKey);
					keyFields[i] = reference;
					break;
				}
				case Field.COMPOSITE: { // composite field
					PlaantUniqueKey refKey = (PlaantUniqueKey) ((CompositeField) field).getKey();
					ExchangeUniqueKey publicUniqueKey = null;
					if (refKey != null) {
						publicUniqueKey = convertToPublicUniqueKeyInternal(refKey);
						if (publicUniqueKey == null) {
							return null;
						}
					}
					ExchangeCompositeField composite = new ExchangeCompositeField(fieldSyncInfo);
					composite.setKey(publicUniqueKey);
					keyFields[i] = composite;
					break;
				}
				// Table and binary unique fields are not supported and abort the conversion.
				default:
					throw new RuntimeException("Unsupported type");
				}
			}
			ExchangeUniqueKey exchangeUniqueKey = new ExchangeUniqueKey(dbObject.getDomain(), keyFields);
			return exchangeUniqueKey;
		}

	}

	/**
	 * When the record has no usable unique fields, the fallback key holds only the record's ID
	 * value and is marked transient. resolveUniqueKey never queries for such a key, so on a later
	 * merge it matches only records created in the same closure.
	 */
	public ExchangeUniqueKey convertToPublicUniqueKey(PlaantUniqueKey key) throws RemoteException, RecordNotFoundException {
		ExchangeUniqueKey publicKey = convertToPublicUniqueKeyInternal(key);
		if (publicKey == null) {
			// No usable unique fields: fall back to a transient key built from the ID field
			Field field = key.getField("ID");
			DefaultFieldSyncInfo fieldSyncInfo = builder.getFieldSyncInfo(field);
			Object keyValue = field.getValue();
			ExchangeAbstractField[] keyFields = new ExchangeAbstractField[1];
			ExchangeSimpleField exchangeSimpleField = new ExchangeSimpleField(fieldSyncInfo);
			exchangeSimpleField.setValue(keyValue);
			keyFields[0] = exchangeSimpleField;
			publicKey = new ExchangeUniqueKey(key.getDomain(), keyFields);
			publicKey.setTransient(true);
		}
		return publicKey;
	}
}
