/*
 * Converts a record read by a subclass into an ExchangeRecord whose fields and keys are rebuilt as
 * exchange objects, keeping only the field names the View registers under a given Path.
 * get(UniqueKey) takes that Path from a string property of the key and builds the record. It then
 * stamps each reference, composite and table key in the result with the same property extended by
 * the field's name, so a key taken from the result can be passed back to get to read the next
 * level. One DynamicFieldSyncInfoBbuilder is shared by all conversions and supplies the field
 * definitions.
 */
package com.ixnovia.exchange;

import com.ixnovia.exchange.sync.ExchangeAbstractField;
import com.ixnovia.exchange.sync.ExchangeRecord;
import com.ixnovia.exchange.sync.ExchangeUniqueKey;
import com.ixnovia.exchange.sync.FieldSyncInfo;
import com.ixnovia.exchange.sync.fieldinfo.DynamicFieldSyncInfoBbuilder;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldArray;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;

import java.util.Iterator;

/**
 * Ridic renderovani ukladani polozek, ukladani relativnich cest
 * a filtrovani podle View.
 */
public abstract class FieldsFilter {

	/**
	 * Property name under which a key carries the dotted path of the field it was reached through;
	 * get(UniqueKey) reads it and PathAnnotator writes it.
	 */
	private static final String FIELD_PATH = "relative.field.path";
	private static final String PATH_DELIMITER = ".";

	private final View view;
	private final DynamicFieldSyncInfoBbuilder info;

	public FieldsFilter(View view) {
		this.view = view;
		info = new DynamicFieldSyncInfoBbuilder();
	}

	/**
	 * Copies the value by field type, and key-valued fields recurse through
	 * createExchangeUniqueKey, so nested keys are converted to any depth. A null source key leaves
	 * the destination key unset, and any type other than the four listed throws.
	 */
	private void copyValue(Field source, ExchangeAbstractField dest) {
		int type = source.getType();
		switch (type) {
		case Field.SIMPLE: {
			Object value = ((SimpleField) source).getValue();
			((SimpleField) dest).setValue(value);
			break;
		} case Field.REFERENCE: {
			UniqueKey referenceKey = ((ReferenceField) source).getKey();
			if (referenceKey != null) {
				ExchangeUniqueKey exchangeReferenceKey = createExchangeUniqueKey(referenceKey);
				((ReferenceField) dest).setKey(exchangeReferenceKey);
			}
			break;
		} case Field.TABLE: {
			UniqueKey[] tableKeys = ((TableField) source).getKeys();
			if (tableKeys != null) {
				// The converted array keeps the source length and positions; null entries stay
				// null.
				ExchangeUniqueKey[] exchangeTableKeys = new ExchangeUniqueKey[tableKeys.length];
				for (int i = 0; i < exchangeTableKeys.length; i++) {
					UniqueKey tableKey = tableKeys[i];
					if (tableKey != null) {
						exchangeTableKeys[i] = createExchangeUniqueKey(tableKey);
					}
				}
				((TableField) dest).setKeys(exchangeTableKeys);
			}
			break;
		} case Field.COMPOSITE: {
			UniqueKey compositeKey = ((CompositeField) source).getKey();
			if (compositeKey != null) {
				ExchangeUniqueKey exchangeCompositeKey = createExchangeUniqueKey(compositeKey);
				((CompositeField) dest).setKey(exchangeCompositeKey);
			}
			break;
		} default: {
			throw new RuntimeException("Unsupported type='" + type + "'");
		} }
	}

	/**
	 * Returns the field of exchangeKey with the same local name and domain when there is one, so
	 * the record and its key share one field object; otherwise it builds a new field from the sync
	 * info and copies the value. Key fields are built with a null key, so they never take the
	 * reuse branch.
	 */
	private ExchangeAbstractField createExchangeField(Field source, ExchangeUniqueKey exchangeKey) {
		if (exchangeKey != null) {
			Domain domain = source.getDomain();
			String name = source.getLocalName();
			if (exchangeKey.hasField(name)) {
				ExchangeAbstractField keyField = exchangeKey.getField(name);
				// reuse the key's own field when it belongs to the same domain
				if (domain.equals(keyField.getDomain())) {
					return keyField;
				}
			}
		}
		FieldSyncInfo fieldSyncInfo = info.getFieldSyncInfo(source);
		ExchangeAbstractField exchangeField = ExchangeAbstractField.createField(fieldSyncInfo);
		copyValue(source, exchangeField);
		return exchangeField;
	}

	private ExchangeUniqueKey createExchangeUniqueKey(UniqueKey key) {
		Field[] fields = key.getFields();
		ExchangeAbstractField[] exchangeFields = new ExchangeAbstractField[fields.length];
		for (int i = 0; i < fields.length; i++) {
			exchangeFields[i] = createExchangeField(fields[i], null);
		}
		// Registered after the fields are converted, so keys nested in those fields are handled
		// first.
		info.createUniqueKeyDefinition(key);
		Domain domain = key.getDomain();
		ExchangeUniqueKey exchangeUniqueKey = new ExchangeUniqueKey(domain, exchangeFields);
		exchangeUniqueKey.setTransient(key.isTransient());
		return exchangeUniqueKey;
	}

	/**
	 * When the View has names under path, only those fields are built, in the View's order;
	 * otherwise every field of the record is built. A null path looks up the View's top-level
	 * names.
	 */
	private ExchangeRecord createExchangeRecord(Path path, Record record, ExchangeUniqueKey exchangeUniqueKey) {
		ExchangeAbstractField[] exchangeFields;
		int size = view.getNamesSize(path);
		if (size > 0) {
			exchangeFields = new ExchangeAbstractField[size];
			Iterator<String> names = view.getNames(path);
			for (int i = 0; i < exchangeFields.length; i++) {
				String name = names.next();
				Field field = record.getField(name);
				exchangeFields[i] = createExchangeField(field, exchangeUniqueKey);
			}
		} else {
			Field[] fields = record.getFields();
			exchangeFields = new ExchangeAbstractField[fields.length];
			for (int i = 0; i < exchangeFields.length; i++) {
				Field field = fields[i];
				exchangeFields[i] = createExchangeField(field, exchangeUniqueKey);
			}
		}
		Domain domain = record.getDomain();
		ExchangeRecord exchangeRecord = new ExchangeRecord(domain, exchangeFields, exchangeUniqueKey);
		return exchangeRecord;
	}

	protected abstract Record readRecord(UniqueKey key)
			throws ContainerException;

	public ExchangeRecord get(UniqueKey key, Path path) throws ContainerException {
		// A missing record yields null before any conversion is done.
		Record record = readRecord(key);
		if (record == null) {
			return null;
		}
		ExchangeUniqueKey exchangeKey = createExchangeUniqueKey(key);
		ExchangeRecord exchangeRecord = createExchangeRecord(path, record, exchangeKey);
		return exchangeRecord;
	}

	public Record get(UniqueKey key) throws ContainerException {
		// A key without the property gives a null Path, which selects the View's top level; the
		// raw string is also passed on as the parent for the annotations.
		String path = key.getProperty(FIELD_PATH);
		Path parentPath = (path == null) ? null : Path.createPath(path, PATH_DELIMITER);
		ExchangeRecord record = get(key, parentPath);
		if (record != null) {
			// Example: for a key with path "item" whose record has reference field "quantity", the
			// referenced key is marked "item.quantity".
			PathAnnotator.annotateReferences(record, path);
		}
		return record;
	}

	/**
	 * Holds no state, so one shared instance serves every call; the visitor data is the parent
	 * path string, and each visit returns it unchanged.
	 */
	private static class PathAnnotator implements FieldVisitor {

		private static final PathAnnotator INSTANCE = new PathAnnotator();

		public static void annotateReferences(FieldArray array, String parentPath) {
			array.acceptFields(INSTANCE, parentPath);
		}

		private void setPathProperty(UniqueKey key, String parent, String localName) {
			// A null parent gives the bare local name, as for fields of the top-level record.
			String path = (parent == null) ? localName : (parent + PATH_DELIMITER + localName);
			// The cast holds for keys built by createExchangeUniqueKey.
			ExchangeUniqueKey uk = (ExchangeUniqueKey) key;
			uk.setProperty(FIELD_PATH, path);
		}
	
		public Object visit(SimpleField sf, Object data) {
			return data;
		}

		public Object visit(BinaryField bf, Object data) {
			return data;
		}

		public Object visit(ReferenceField rf, Object data) {
			UniqueKey key = rf.getKey();
			if (key != null) {
				setPathProperty(key, (String) data, rf.getLocalName());
			}
			return data;
		}

		public Object visit(CompositeField cf, Object data) {
			UniqueKey key = cf.getKey();
			if (key != null) {
				setPathProperty(key, (String) data, cf.getLocalName());
			}
			return data;
		}

		public Object visit(TableField tf, Object data) {
			UniqueKey[] keys = tf.getKeys();
			if (keys != null) {
				String localName = tf.getLocalName();
				// Every non-null key of the table gets the same path, with no index for its
				// position.
				for (UniqueKey key : keys) {
					if (key != null) {
						setPathProperty(key, (String) data, localName);
					}
				}
			}
			return data;
		}
		
	}
}
