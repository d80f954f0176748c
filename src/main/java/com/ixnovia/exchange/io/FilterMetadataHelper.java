/*
 * Builds query metadata that selects records matching a unique key, and caches DbObject lookups by
 * qualified name. The inner FilterBuilder walks the key's fields as a visitor and adds one AND
 * rule per simple field. Nested reference and composite keys are flattened into dotted column
 * paths, and a null referenced key becomes a rule with the value "null". When no rule was added,
 * createUniqueKeyFilterMetadata returns null instead of metadata.
 */
package com.ixnovia.exchange.io;

import com.ixnovia.exchange.Path;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

public class FilterMetadataHelper {
	private final DbBrowser browser;
	/**
	 * Cache keyed by qualified name. Because it checks containsKey, a null lookup result is cached
	 * too and never retried.
	 */
	private final Map<String, DbObject> dboCache = new HashMap<String, DbObject>();

	public FilterMetadataHelper(DbBrowser browser) {
		this.browser = browser;
	}

	public DbObject getDbObject(String deskName) throws RemoteException {
		DbObject dbo;
		if (!dboCache.containsKey(deskName)) {
			dbo = browser.findObject(deskName);
			dboCache.put(deskName, dbo);
		}
		else {
			dbo = dboCache.get(deskName);
		}
		return dbo;
	}

	public DbObject getDbObject(Domain domain) throws RemoteException {
		String deskName = domain.getQName();
		return getDbObject(deskName);
	}

	public Metadata createMetadata(DbObject dbObject, Filter filter) {
		Domain domain = dbObject.getDomain();
		Metadata metadata = new MetadataImpl();
		metadata.setDomain(domain);
		metadata.setFilter(filter);
		return metadata;
	}

	public Metadata createUniqueKeyFilterMetadata(UniqueKey key) throws RemoteException {
		Domain domain = key.getDomain();
		DbObject dbObject = getDbObject(domain);
		FilterBuilder builder = new FilterBuilder();
		Filter filter = builder.createWhere(key);
		if (filter.getRulesCount() == 0) {
			return null;
		}
		else {
			return createMetadata(dbObject, filter);
		}
	}

	/**
	 * Holds per-call state in filter and path. createUniqueKeyFilterMetadata makes a new instance
	 * per call, and createWhere resets both fields.
	 */
	private final class FilterBuilder implements FieldVisitor {
		private Filter filter;
		private Path path;

		public Filter createWhere(UniqueKey key) {
			this.filter = new Filter();
			this.path = null;
			key.acceptFields(this, null);
			return filter;
		}

		private void createAndRule(Domain domain, String localName, Object value) {
			// A field "name" inside a key reached through reference "owner" gets the column path
			// "owner.name", and a top-level field keeps its bare name.
			String fieldPath = path == null ? localName : (path.toString() + "." + localName);
			FilterRule rule = new FilterRule();
			DbObject dbObject;
			try {
				dbObject = getDbObject(domain);
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
			DbField dbField;
			// "ID" maps to the primary key field, and the DbField from the cached object gets its
			// declaring desk name and domain set here.
			if ("ID".equals(localName)) {
				dbField = dbObject.getPrimaryKeyField();
				dbField.setDeclaringDeskName(dbObject.getClassName());
				dbField.setDeclaringDomain(dbObject.getDomain());
			}
			else {
				dbField = dbObject.getMember(localName);
			}
			Column column = new Column();
			column.setColumnName(fieldPath);
			column.setDbField(dbField);
			rule.setColumn(column);
			rule.setCriterium((byte) 1);
			rule.setValue(value);
			rule.setLogicalOp((byte) 1);
			filter.addRule(rule);
		}

		private void appendEquals(SimpleField field) {
			Domain domain = field.getDomain();
			String localName = field.getLocalName();
			Object value = field.getValue();
			// An empty TEXT value is turned into null before the rule is built.
			if (field.getDataType().equals(Datatypes.TEXT) && "".equals(value)) {
				value = null;
			}
			createAndRule(domain, localName, value);
		}

		private void appendIsNull(ReferenceField field) {
			Domain domain = field.getDomain();
			String localName = field.getLocalName();
			// The rule value is the string "null", not a Java null.
			createAndRule(domain, localName, "null");
		}

		private void acceptReference(ReferenceField field) {
			UniqueKey key = field.getKey();
			if (key == null) {
				appendIsNull(field);
			}
			else {
				// Pushes the reference name onto the path, visits the nested key's fields, then
				// pops back, so sibling fields keep the outer path.
				path = new Path(path, field.getLocalName());
				key.acceptFields(this, null);
				path = path.getParent();
			}
		}

		public Object visit(SimpleField sf, Object data) {
			appendEquals(sf);
			return data;
		}

		public Object visit(ReferenceField rf, Object data) {
			acceptReference(rf);
			return data;
		}

		public Object visit(CompositeField cf, Object data) {
			acceptReference(cf);
			return data;
		}

		/**
		 * Table and binary fields add no rule and only print to stderr. A key made only of such
		 * fields gives zero rules and therefore null metadata.
		 */
		public Object visit(TableField tf, Object data) {
			System.err.println("Unsupported UniqueKey type='TABLE'");
			return data;
		}

		public Object visit(BinaryField bf, Object data) {
			System.err.println("Unsupported UniqueKey type='BINARY'");
			return data;
		}
	}

}
