/*
 * Exports records from a Plaant external context server as exchange records. accept walks the
 * sorted keys, fetches each record through a last-used cache, converts it and passes it to a
 * RecordVisitor; get rebuilds a single record from an exchange key. A record's key is built from
 * its domain's unique fields, or from its ID field when there are none, and carries the Plaant
 * primary key as a property so get can find the record again. Reference, composite and table
 * fields become exchange keys, which PathAnnotator stamps with the dotted field path that leads to
 * them.
 */
package com.ixnovia.exchange;

import com.ixnovia.exchange.sync.ExchangeAbstractField;
import com.ixnovia.exchange.sync.ExchangeCompositeField;
import com.ixnovia.exchange.sync.ExchangeRecord;
import com.ixnovia.exchange.sync.ExchangeReferenceField;
import com.ixnovia.exchange.sync.ExchangeSimpleField;
import com.ixnovia.exchange.sync.ExchangeTableField;
import com.ixnovia.exchange.sync.ExchangeUniqueKey;
import com.ixnovia.exchange.sync.FieldSyncInfo;
import com.ixnovia.exchange.sync.fieldinfo.DynamicFieldSyncInfoBbuilder;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.PlaantUniqueKeyImpl;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldArray;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordVisitor;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.Sort;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;

import java.util.Iterator;

public class ExternalContextExporter implements Exporter {
  // Ensure that unique keys contain the Plaant primary key by saving it
  // under specific property name.
  private static final String PLAANT_ID = "plaant.ID";
  // If there are annotated Exchange Records that have exchange unique keys
  // on all levels (i.e. ExternalContextExporter#convertAndAnnotate(ExchangeUniqueKey, PlaantRecord)
  // has been called with the ExchangeUniqueKey parameter != null, store
  // also path to those references using this property name.
  private static final String FIELD_PATH = "relative.field.path";
  /**
   * Joins field names in the path property, e.g. parent "owner" and field "address" give
   * "owner.address"; Path.createPath splits on the same string.
   */
  private static final String PATH_DELIMITER = ".";

  private final ExternalContextServerPublic server;
  private final View view;
  private final DynamicFieldSyncInfoBbuilder infoBuilder;
  private final Sort sort;
  /**
   * Zero or negative means no row limit; see accept.
   */
  private final int maxrows;
  /**
   * Shared by all conversions in one accept or get call, so a record referenced several times is
   * fetched once. accept clears it at the end or on failure; get does not clear it.
   */
  private LastUsedCache<PlaantUniqueKey, PlaantRecord> cache = new LastUsedCache<PlaantUniqueKey, PlaantRecord>();

  public ExternalContextExporter(ExternalContextServerPublic server, View view, Sort sort,
      int maxrows) {
    this.server = server;
    this.view = view;
    this.sort = sort;
    this.maxrows = maxrows;
    infoBuilder = new DynamicFieldSyncInfoBbuilder();
  }

  private FieldSyncInfo getFieldSyncInfo(Field field) {
    return infoBuilder.getFieldSyncInfo(field);
  }

  private PlaantRecord getPlaantRecordInternal(PlaantUniqueKey key)
      throws RecordNotFoundException {
    return (PlaantRecord) server.getRecord(key);
  }

  /**
   * On a cache miss, reads the record from the server and caches it under the same key.
   */
  private PlaantRecord getPlaantRecord(PlaantUniqueKey key) throws RecordNotFoundException {
    PlaantRecord record = cache.get(key);
    if (record == null) {
      record = getPlaantRecordInternal(key);
      cache.put(key, record);
    }
    return record;
  }

  /**
   * Key fields follow DbObject's unique-field order, e.g. two unique fields give a two-field key.
   * Converting a reference key field calls convertKey again for the referenced record, which may
   * fetch it through the cache.
   */
  private ExchangeUniqueKey convertKey(PlaantRecord plaantRecord) throws RecordNotFoundException {
    DbObject dbObject = plaantRecord.getDbObject();
    Domain domain = dbObject.getDomain();
    DbField[] uniqueFields = dbObject.getUniqueFields();
    ExchangeAbstractField[] exchangeKeyFields;
    if (uniqueFields.length > 0) {
      exchangeKeyFields = new ExchangeAbstractField[uniqueFields.length];
      for (int i = 0; i < uniqueFields.length; i++) {
        String fieldName = uniqueFields[i].getName();
        Field plaantField = plaantRecord.getField(fieldName);
        exchangeKeyFields[i] = createExchangeField(plaantField);
      }
    } else {
      // The main query domain doesn't have any unique fields - generate the
      // unique key solely from plaant primary key
      exchangeKeyFields = new ExchangeAbstractField[1];
      Field idf = plaantRecord.getKey().getField("ID");
      exchangeKeyFields[0] = createExchangeField(idf);
    }
    ExchangeUniqueKey exchangeUniqueKey = new ExchangeUniqueKey(domain, exchangeKeyFields);
    PlaantUniqueKey key = (PlaantUniqueKey) plaantRecord.getKey();
    Number primaryKey = key.getPrimaryKey();
    // The primary key is stored as text, e.g. "42". get parses it back with new Integer, so only
    // values in the int range round-trip.
    String uid = primaryKey.toString();
    exchangeUniqueKey.setProperty(PLAANT_ID, uid);
    return exchangeUniqueKey;
  }

  private ExchangeUniqueKey convertKey(PlaantUniqueKey key) throws RecordNotFoundException {
    PlaantRecord plaantRecord = getPlaantRecord(key);
    return convertKey(plaantRecord);
  }

  private ExchangeSimpleField createSimpleField(SimpleField field) {
    FieldSyncInfo info = getFieldSyncInfo(field);
    ExchangeSimpleField exchangeSimpleField = new ExchangeSimpleField(info);
    exchangeSimpleField.setValue(field.getValue());
    return exchangeSimpleField;
  }

  private ExchangeReferenceField createReferenceField(ReferenceField field)
      throws RecordNotFoundException {
    FieldSyncInfo info = getFieldSyncInfo(field);
    ExchangeReferenceField exchangeReferenceField = new ExchangeReferenceField(info);
    PlaantUniqueKey refKey = (PlaantUniqueKey) field.getKey();
    // A field with no reference gets a null exchange key, and nothing is fetched.
    ExchangeUniqueKey exchangeKey = refKey != null ? convertKey(refKey) : null;
    exchangeReferenceField.setKey(exchangeKey);
    return exchangeReferenceField;
  }

  private ExchangeCompositeField createCompositeField(CompositeField field)
      throws RecordNotFoundException {
    FieldSyncInfo info = getFieldSyncInfo(field);
    ExchangeCompositeField exchangeCompositeField = new ExchangeCompositeField(info);
    ExchangeUniqueKey exchangeKey = convertKey((PlaantUniqueKey) field.getKey());
    exchangeCompositeField.setKey(exchangeKey);
    return exchangeCompositeField;
  }

  private ExchangeTableField createTableField(TableField field) throws RecordNotFoundException {
    FieldSyncInfo info = getFieldSyncInfo(field);
    ExchangeTableField exchangeTableField = new ExchangeTableField(info);
    UniqueKey[] keys = field.getKeys();
    // When the table has no keys array, setKeys receives null, not an empty array.
    ExchangeUniqueKey[] exchangeKeys = null;
    if (keys != null) {
      exchangeKeys = new ExchangeUniqueKey[keys.length];
      for (int i = 0; i < keys.length; i++) {
        exchangeKeys[i] = convertKey((PlaantUniqueKey) keys[i]);
      }
    }
    exchangeTableField.setKeys(exchangeKeys);
    return exchangeTableField;
  }

  private ExchangeAbstractField createExchangeField(Field field) throws RecordNotFoundException {
    // Do not use FieldVisitor as we don't want to traverse through the field
    // hierarchy. We return only the scalar fields with a reference to their
    // parent field. On the other hand, exchange fields should belong to the
    // record in the declaration/definition order.
    int type = field.getType();
    switch (type) {
      case Field.SIMPLE:
        return createSimpleField((SimpleField) field);
      case Field.REFERENCE:
        return createReferenceField((ReferenceField) field);
      case Field.COMPOSITE:
        return createCompositeField((CompositeField) field);
      case Field.TABLE:
        return createTableField((TableField) field);
      // Any type other than the four handled here stops the export with a RuntimeException that
      // names the type and the field.
      default:
        throw new RuntimeException("Unsupported field-type='" + type
            + "' field-name='" + field.getLocalName() + "'");
    }
  }

  /**
   * If a key field has the same local name and domain, the field object already built for the key
   * is reused. The record and its key then share one instance, so the field is not converted a
   * second time and no referenced record is fetched again.
   */
  private ExchangeAbstractField createExchangeField(Field source,
      ExchangeUniqueKey exchangeKey) throws RecordNotFoundException {
    if (exchangeKey != null) {
      Domain domain = source.getDomain();
      String name = source.getLocalName();
      if (exchangeKey.hasField(name)) {
        ExchangeAbstractField keyField = exchangeKey.getField(name);
        if (domain.equals(keyField.getDomain())) {
          // Put there the field that has already been created in the unique key.
          return keyField;
        }
      }
    }
    return createExchangeField(source);
  }

  private ExchangeRecord convertToExchange(PlaantRecord plaantRecord, Path path)
      throws RecordNotFoundException {
    // The view picks the fields for this path, e.g. three names give three fields in view order.
    // With no names, every record field appears in record order. The iterator must yield at least
    // size names or next throws.
    int size = view.getNamesSize(path);
    ExchangeUniqueKey exchangeUniqueKey = convertKey(plaantRecord);
    ExchangeAbstractField[] exchangeFields;
    if (size > 0) {
      exchangeFields = new ExchangeAbstractField[size];
      Iterator<String> names = view.getNames(path);
      for (int i = 0; i < exchangeFields.length; i++) {
        String name = names.next();
        Field field = plaantRecord.getField(name);
        exchangeFields[i] = createExchangeField(field, exchangeUniqueKey);
      }
    } else {
      // View not specified - return all fields
      Field[] fields = plaantRecord.getFields();
      exchangeFields = new ExchangeAbstractField[fields.length];
      for (int i = 0; i < exchangeFields.length; i++) {
        Field field = fields[i];
        exchangeFields[i] = createExchangeField(field, exchangeUniqueKey);
      }
    }
    // Plaant field cannot have in general a domain override.
    // Use therefore PlaantRecord#getDomain().
    Domain domain = plaantRecord.getDomain();
    ExchangeRecord record = new ExchangeRecord(domain, exchangeFields, exchangeUniqueKey);
    // Top-level records have a null path, so their keys' paths start at the field's local name.
    PathAnnotator.annotateReferences(record, path == null ? null : path.toString());
    return record;
  }

  private ExchangeRecord convertAndAnnotate(ExchangeUniqueKey exchangeUniqueKey,
      PlaantRecord plaantRecord) throws RecordNotFoundException {
    // Get path that leads to this record from the level above
    String path = exchangeUniqueKey == null ? null : exchangeUniqueKey.getProperty(FIELD_PATH);
    // Create path object but do not lookup the field so that infinite recursion is prevented
    Path parentPath = path == null ? null : Path.createPath(path, PATH_DELIMITER);
    ExchangeRecord record = convertToExchange(plaantRecord, parentPath);
    if (record != null) {
      // This pass overwrites FIELD_PATH on the same keys with paths built from the raw property
      // string rather than from Path.toString.
      PathAnnotator.annotateReferences(record, path);
    }
    return record;
  }

  /**
   * Walks through the field hierarchy and sets path property on unique key
   * hierarchy.
   */
  private static class PathAnnotator implements FieldVisitor {
    /**
     * PathAnnotator has no fields, so one shared instance serves every call.
     */
    private static final PathAnnotator INSTANCE = new PathAnnotator();

    /**
     * Annotates all unique keys in the whole field hierarchy
     * 
     * @param array
     *          The object to be output
     * @param parentPath
     *          The absolute path that leads to the unique key located one
     *          level above (may be null)
     */
    public static void annotateReferences(FieldArray array, String parentPath) {
      // The parent path is passed as the visitor data, and every visit method returns it
      // unchanged, so all fields on one level get the same parent.
      array.acceptFields(INSTANCE, parentPath);
    }

    private void setPathProperty(UniqueKey key, String parent, String localName) {
      // For example, parent null and name "owner" give "owner"; parent "owner" and name "address"
      // give "owner.address".
      String path = (parent == null ? localName : parent + PATH_DELIMITER + localName);
      // The cast requires exchange keys; records built by this exporter hold only
      // ExchangeUniqueKey instances.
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
        // Every row key of one table field gets the same path, with no row index.
        for (UniqueKey key : keys) {
          if (key != null) {
            setPathProperty(key, (String) data, localName);
          }
        }
      }
      return data;
    }
  }

  // --- Exported

  public Object accept(RecordVisitor visitor, Object data) throws ContainerException {
    // The number of exported records is limited by 'maxrows' when it is positive
    int size = sort.getSize();
    // For example, maxrows 0 exports every sorted key, and maxrows 50 with 20 keys exports 20.
    if (maxrows > 0) {
      size = Math.min(maxrows, sort.getSize());
    }
    for (int i = 0; i < size; i++) {
      try {
        PlaantUniqueKey uniqueKey = (PlaantUniqueKey) sort.getKey(i);
        PlaantRecord plaantRecord = getPlaantRecord(uniqueKey);
        // A null record is skipped without reaching the visitor.
        if (plaantRecord != null) {
          // Top-level records have no parent key, so no path property is read.
          ExchangeRecord record = convertAndAnnotate(null, plaantRecord);
          if (record != null) {
            data = visitor.visit(record, data);
          }
        }
      } catch (RecordNotFoundException e) {
        // The cache is emptied before the failure propagates, so the next call starts with no
        // cached records.
        cache.clear();
        throw new ContainerException(e);
      }
    }
    // Cached records are dropped after each complete pass and are not kept between exports.
    cache.clear();
    return data;
  }

  public Record get(UniqueKey uniqueKey) throws ContainerException {
    // A null key yields a null record.
    if (uniqueKey == null) {
      return null;
    }
    // We must get the original ExchangeUniqueKey instance which contains
    // reference to the parent record.
    ExchangeUniqueKey exchangeUniqueKey = (ExchangeUniqueKey) uniqueKey;
    Domain domain = exchangeUniqueKey.getDomain();
    String uid = exchangeUniqueKey.getProperty(PLAANT_ID);
    // Uses the PLAANT_ID text set in convertKey; a key without that property makes new Integer
    // throw NumberFormatException.
    PlaantUniqueKey plaantUniqueKey = new PlaantUniqueKeyImpl(domain, new Integer(uid));
    try {
      PlaantRecord plaantRecord = getPlaantRecord(plaantUniqueKey);
      // Passing the exchange key lets its FIELD_PATH property select the view path for this nested
      // record.
      return convertAndAnnotate(exchangeUniqueKey, plaantRecord);
    } catch (RecordNotFoundException e) {
      throw new ContainerException(e);
    }
  }
}
