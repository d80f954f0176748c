/*
 * Maps one flat CSV row onto a tree of exchange records and back again. setColumns must run first:
 * it records the root domain name and builds the View of dotted column paths that every later call
 * consults. createClosure walks that View from the root domain, recursing into reference and
 * composite fields so each nested record is built and stored in a RecordsClosure, with the
 * referencing field holding only the child's key. createValues goes the other way, visiting a
 * record's key and fields and turning each viewed simple value into text keyed by its Path. All
 * value conversions go through the container metadata's DatatypeConverterManager.
 */
package com.ixnovia.exchange.csv;

import com.ixnovia.exchange.DatatypeConverterManager;
import com.ixnovia.exchange.Path;
import com.ixnovia.exchange.View;
import com.ixnovia.exchange.getters.ReferenceGetter;
import com.ixnovia.exchange.io.RecordsClosure;
import com.ixnovia.exchange.meta.ContainerMeta;
import com.ixnovia.exchange.meta.FieldMeta;
import com.ixnovia.exchange.meta.MetaToExchangeHelper;
import com.ixnovia.exchange.meta.RecordMeta;
import com.ixnovia.exchange.schema.DbBrowser2MetaConvertor;
import com.ixnovia.exchange.sync.ExchangeAbstractField;
import com.ixnovia.exchange.sync.ExchangeDomain;
import com.ixnovia.exchange.sync.ExchangeRecord;
import com.ixnovia.exchange.sync.ExchangeSimpleField;
import com.ixnovia.exchange.sync.ExchangeUniqueKey;
import com.ixnovia.exchange.sync.FieldSyncInfo;
import com.ixnovia.exchange.sync.fieldinfo.DefaultFieldSyncInfo;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.util.PlaantUtilities;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.naming.InitialContext;

public class CSV2Records {
	private static final Logger logger = Logger
			.getLogger(CSV2Records.class.getName());

	/**
	 * Source for every record, field and converter lookup; fixed at construction.
	 */
	private final ContainerMeta containerMeta; //Plaant nebo jine systemy, transformace plaant metadat na exchange objekty

	/**
	 * Created on first use by getHelper, so code should go through getHelper rather than read this
	 * field.
	 */
	private MetaToExchangeHelper helper;
	/**
	 * Root record domain, set by setColumns and used as the starting domain for each row in
	 * createClosure.
	 */
	private String desk; //identifikuje desku? root desku? 
	/**
	 * Null until setColumns runs, so isLeaf, createRecord and the value visitor all need
	 * setColumns called first.
	 */
	private View view; //jaké sloupce exportujeme

	/**
	 * Source of generated key values: each createTransientKey call takes the current value and
	 * then increments it, so keys are distinct per instance and start at 0.
	 */
	private int uid;

	public CSV2Records(ContainerMeta containerMeta) {
		this.containerMeta = containerMeta;
	}

	public CSV2Records(InitialContext ctx) throws RemoteException {
		this(createContainerMeta(ctx));
	}

	/**
	 * Looks up the database browser in the naming context and turns its schema into container
	 * metadata.
	 */
	private static ContainerMeta createContainerMeta(InitialContext ctx)
			throws RemoteException {
		DbBrowser browser = PlaantUtilities.getDbBrowserCtx(ctx);
		return DbBrowser2MetaConvertor.createMeta(browser);
	}

	public ContainerMeta getContainerMeta() {
		return containerMeta;
	}

	/**
	 * Builds the helper once, on the first call, from the container metadata.
	 */
	public MetaToExchangeHelper getHelper() {
		if(helper == null) {
			helper = new MetaToExchangeHelper(getContainerMeta());
		}
		return helper;
	}

	public DatatypeConverterManager getConverterManager() {
		ContainerMeta meta = getContainerMeta();
		return meta.getConverterManager();
	}

	/**
	 * Replaces the desk and the view, then returns only those paths the view reports as leaves, in
	 * input order; names is iterated twice, so it must yield the same paths both times.
	 */
	public List<Path> setColumns(String desk, Iterable<Path> names) {
		this.desk = desk;
		view = new View();
		for (Path path : names) {
			view.registerView(path);
		}

		List<Path> result = new ArrayList<Path>();
		for (Path path : names) {
			if (view.isLeaf(path)) {
				result.add(path);
			}
		}
		return result;
	}

	public boolean isLeaf(Path path) {
		return view.isLeaf(path);
	}

	/**
	 * Splits a name on dots, the same notation the column headers use.
	 */
	public Path getPath(String name) {
		return Path.createPath(name, ".");
	}

	/**
	 * Builds a one-field text key named ID holding the next counter value, used when a record has
	 * no usable key; for example, the third key generated on an instance holds "2".
	 */
	private ExchangeUniqueKey createTransientKey(Domain domain) {
		FieldSyncInfo fi = DefaultFieldSyncInfo.createSimpleFieldInfo(domain,
				"ID", true, Datatypes.TEXT);
		ExchangeSimpleField f = new ExchangeSimpleField(fi);
		f.setValue(Integer.toString(uid++));
		ExchangeAbstractField[] keyFields = new ExchangeAbstractField[] { f };
		return new ExchangeUniqueKey(domain, keyFields);
	}

	/**
	 * Builds the record of domain qname whose fields are the view's children of parentPath,
	 * reading simple values from the row and recursing for references and composites; its slot in
	 * the closure is reserved before the recursive calls and filled once the record is complete.
	 */
	private ExchangeRecord createRecord(RecordsClosure closure, String qname,
			Path parentPath, CSVValues values) {

		ContainerMeta meta = getContainerMeta();
		MetaToExchangeHelper helper = getHelper();
		DatatypeConverterManager converterManager = meta.getConverterManager();

		RecordMeta recordMeta = meta.getRecordMeta(qname);
		boolean keyIsTransient = recordMeta.isUniqueKeyTransient();
		int keySize = recordMeta.getUniqueKeySize();
		// Key fields are slotted by their index in the record's unique key as matching columns
		// turn up; slots for key fields with no column stay null.
		ExchangeAbstractField[] keyFields = new ExchangeAbstractField[keySize];

		// Only requested columns become fields, so the field array is sized by the view, not by
		// the domain.
		int size = view.getNamesSize(parentPath);
		ExchangeAbstractField[] fields = new ExchangeAbstractField[size];

		RecordsClosure.Position position = closure.allocate();

		Iterator<String> names = view.getNames(parentPath);
		int fieldIndex = 0;
		while (names.hasNext()) {
			String name = names.next();

			//descruntedRecord. metadata se pouzivaji jen pro getDomain() a 
			//ukladani hodnot kvuli dedicnosti
			//local name predstavuje field definovany v metadatech, tedy v temto 
			//pripade je local name stejny s fieldName
			//pro nove fieldy pro composite je local name vybrane jmeno;						
			String fieldName;
			fieldName = name;

			// Metadata and domain come from the record that declares the field, which may differ
			// from qname itself.
			RecordMeta descruntedRecordMeta = meta.getDeclaringRecordMeta(
					qname, fieldName);

			FieldMeta fm = descruntedRecordMeta.getDeclaredFieldMeta(fieldName);
			
			ExchangeDomain dd = helper.getDomain(descruntedRecordMeta
					.getName());
			int keyFieldIndex = recordMeta.getIndexOfUniqueKey(fieldName);
			
			// A field is created as transient only when the record's key is transient and this
			// field is part of that key.
			boolean isKeyTransient = keyIsTransient && keyFieldIndex >= 0;
			ExchangeAbstractField f = helper.createField(dd, fieldName,
					isKeyTransient);
			fields[fieldIndex] = f;

			if (keyFieldIndex >= 0) {
				keyFields[keyFieldIndex] = f;
			}

			// cp is the field's full dotted path: the key for the row lookup and the parent path
			// for any nested record.
			Path cp = new Path(parentPath, fm.getName());
			int t = f.getType();
			// 0 = simple, 1/3 = reference/composite, 2/4 = table/binary
			switch (t) {
			case Field.SIMPLE: {
				String csvValue = values.get(cp);
				SimpleField sf = (SimpleField) f;
				Datatypes.Datatype datatype = sf.getDataType();
				// The field's datatype selects the conversion; a column absent from the row
				// arrives here as null text.
				Object v = converterManager.fromString(datatype, csvValue);
				sf.setValue(v);
				break;
			}
			case Field.REFERENCE:
			case Field.COMPOSITE:
				// The nested record is built from the same row under cp, and this field keeps just
				// its key.
				String refQname = fm.getReferencedDomain();
				ExchangeRecord rd = createRecord(closure, refQname, cp, values);
				ExchangeUniqueKey key = rd.getKey();
				ReferenceField rf = (ReferenceField) f;
				rf.setKey(key);
				break;
			case Field.TABLE:
			case Field.BINARY:
				// Table and binary columns abort the whole row with a RuntimeException.
				throw new RuntimeException("Unsupported type='" + t + "'");
			default:
				break;
			}
			fieldIndex++;
		}

		Domain domain = helper.getDomain(qname);
		ExchangeUniqueKey key;
		// The declared key is used only if every key field got a column; otherwise, and for
		// domains with no key, a generated ID key is used instead, e.g. a two-field key with only
		// one column present falls back to a generated key.
		if (keySize > 0) {
			boolean validKey = true;
			for (int i = 0; i < keySize; i++) {
				if(keyFields[i] == null) {
					validKey = false;
					break;
				}
			}
			if(validKey) {
				key = new ExchangeUniqueKey(domain, keyFields);
				key.setTransient(keyIsTransient);
			} else {
				logger.info("invalid key, using transient");
				key = createTransientKey(domain);
			}
		} else {
			key = createTransientKey(domain);
		}
		// Fields keep view order, and the record goes into the slot reserved before its children
		// were built.
		ExchangeRecord d = new ExchangeRecord(domain, fields, key);
		closure.insert(position, d);
		return d;

	}

	/**
	 * Each call starts a fresh closure for one row, rooted at the desk given to setColumns.
	 */
	public RecordsClosure createClosure(CSVValues values) {
		RecordsClosure closure = new RecordsClosure();
		createRecord(closure, desk, null, values);
		return closure;
	}

	/**
	 * Returns text keyed by full Path for every viewed simple field reachable from record,
	 * following references and composites through getter.
	 */
	public Map<Path, String> createValues(ExchangeRecord record, ReferenceGetter getter) {
		FillFieldsVisitor fv = new FillFieldsVisitor(getter);
		fv.fill(record);
		return fv.values;
	}

	/**
	 * Walks a record tree depth-first, holding the current prefix in parent; the prefix is
	 * extended before descending and restored afterwards, so sibling fields resolve against the
	 * right path.
	 */
	private class FillFieldsVisitor implements FieldVisitor {

		private final ReferenceGetter getter;
		private final Map<Path, String> values;
		private Path parent = null;

		private FillFieldsVisitor(ReferenceGetter getter) {
			this.getter = getter;
			this.values = new HashMap<Path, String>();
			this.parent = null;
		}

		/**
		 * A null record adds nothing; key fields are visited before ordinary fields and go through
		 * the same visit methods, so key columns are written like any other.
		 */
		public void fill(Record d) {
			if (d != null) {
				UniqueKey k = d.getKey();
				k.acceptFields(this, null);
				d.acceptFields(this, null);
			}
		}

		public Object visit(SimpleField simple, Object data) {
			String localName = simple.getLocalName();
			// Fields outside the view are skipped; a null parent means the root record.
			if (view.contains(parent, localName)) {
				Path path = new Path(parent, localName);

				DatatypeConverterManager converterManager = getConverterManager();
				Datatypes.Datatype datatype = simple.getDataType();
				Object value = simple.getValue();
				String csvValue = converterManager.toString(datatype, value);
				values.put(path, csvValue);
			}
			return data;
		}

		public Object visit(ReferenceField reference, Object data) {
			String localName = reference.getLocalName();
			if (view.contains(parent, localName)) {
				Record record = getter.getReferencedRecord(reference);
				// Descend: nested fields are resolved under this field's path, then the previous
				// prefix is restored.
				parent = new Path(parent, localName);
				fill(record);
				parent = parent.getParent();
			}
			return data;
		}

		public Object visit(CompositeField composite, Object data) {
			String localName = composite.getLocalName();
			if (view.contains(parent, localName)) {
				Record record = getter.getReferencedRecord(composite);
				parent = new Path(parent, localName);
				fill(record);
				parent = parent.getParent();
			}
			return data;
		}

		/**
		 * Table and binary fields throw RuntimeException, ending the whole walk.
		 */
		public Object visit(TableField table, Object data) {
			throw new RuntimeException("Unsupported");
		}

		public Object visit(BinaryField binary, Object data) {
			throw new RuntimeException("Unsupported");
		}
	}
	
	/**
	 * Resolves by recursion the record metadata owning the last segment of path: a one-segment
	 * path belongs to the desk record, and each deeper segment follows its parent's referenced
	 * domain; for a.b, field a is looked up on the desk record and the record of a's referenced
	 * domain is returned.
	 */
	public RecordMeta getRecordMetaForField(String desk, Path path) {
		Path parent = path.getParent();
		ContainerMeta meta = getContainerMeta();
		if (parent == null) {
			return meta.getRecordMeta(desk);
		} else {
			RecordMeta recordMeta = getRecordMetaForField(desk, parent);
			FieldMeta field = meta.getFieldMeta(recordMeta.getName(), parent.getName());
			desk = field.getReferencedDomain();
			return meta.getRecordMeta(desk);
		}		
	}
	
	/**
	 * Looks up only fields declared on the resolved record itself, by the path's last segment.
	 */
	public FieldMeta getFieldMeta(String desk, Path path) {
		RecordMeta recordMeta = getRecordMetaForField(desk, path);
		return recordMeta.getDeclaredFieldMeta(path.getName());	
	}
}
