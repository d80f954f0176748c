/*
 * Builds a ContainerMeta (records, fields and unique keys) from the object definitions a DbBrowser
 * exposes, and can pass the result on to Meta2SchemaConvertor to get a ContainerSchemaImpl. Every
 * path goes through checkMeta, which creates the ContainerMeta from the browser's project id if
 * there is none yet, and builds a RecordMeta only if the container does not hold one for that
 * name. createRecordMeta adds the record and then its fields. A parent record, or a reference,
 * table or composite field, calls checkMeta for its target, so related records are built
 * recursively on demand. Browser lookups by class name are memoised in dbObjectCache.
 */
package com.ixnovia.exchange.schema;

import com.ixnovia.exchange.DatatypeConverterManager;
import com.ixnovia.exchange.meta.ContainerMeta;
import com.ixnovia.exchange.meta.FieldMeta;
import com.ixnovia.exchange.meta.RecordMeta;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.schema.impl.ContainerSchemaImpl;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class DbBrowser2MetaConvertor {

  private final DbBrowser dbBrowser;
  /**
   * Memoises findOriginalObject results by class name. A null result is also stored, but get
   * cannot tell it from a miss, so that name is looked up in the browser again next time.
   */
  private final HashMap<String, DbObject> dbObjectCache = new HashMap<String, DbObject>();
  /**
   * Null when the convertor is built by createMeta. checkMeta then creates it on first use, and
   * the same instance fills up as records are added.
   */
  private ContainerMeta meta;

  public DbBrowser2MetaConvertor(DbBrowser dbBrowser, ContainerMeta meta) {
    this.dbBrowser = dbBrowser;
    this.meta = meta;
  }

  /**
   * Prekonvertuj datovy typ pola z DbBrowsera do typu sync interface projektu
   * (0 simple, 1 reference, 2 table, 3 composite, 4 binary)
   */
  public static int dbFieldType2SyncType(DbFieldType type) {
    if (type.equals(DbFieldType.TABLE_TYPE)) {
      return Field.TABLE;
    }
    if (type.equals(DbFieldType.REFKEY_TYPE)) {
      return Field.REFERENCE;
    }
    if (type.equals(DbFieldType.COMPONENT_TYPE)) {
      return Field.COMPOSITE;
    }
    if (type.equals(DbFieldType.BINARY_TYPE)) {
      return Field.BINARY;
    }
    // Anything other than table, refkey, component or binary is treated as simple, for example
    // STRING_TYPE. createFieldMeta then resolves its value type with dbFieldType2Datatype.
    return Field.SIMPLE;
  }

  /**
   * Prekonvertuj datovy typ pola z DbBrowsera do typu datatype
   */
  public static Datatypes.Datatype dbFieldType2Datatype(DbFieldType type) {
    if (type.equals(DbFieldType.BOOLEAN_TYPE)) {
      return Datatypes.BOOLEAN;
    }
    if (type.equals(DbFieldType.DATE_TYPE)) {
      return Datatypes.DATE;
    }
    if (type.equals(DbFieldType.TIME_TYPE)) {
      return Datatypes.TIME;
    }
    if (type.equals(DbFieldType.DOUBLE_TYPE)) {
      return Datatypes.DOUBLE;
    }
    if (type.equals(DbFieldType.INTEGER_TYPE)) {
      return Datatypes.INTEGER;
    }
    if (type.equals(DbFieldType.NUMERIC_TYPE)) {
      return Datatypes.DECIMAL;
    }
    if (type.equals(DbFieldType.STRING_TYPE)) {
      return Datatypes.TEXT;
    }
    if (type.equals(DbFieldType.TEXT_TYPE)) {
      return Datatypes.TEXT;
    }
    // dbFieldType2SyncType sends BINARY_TYPE to Field.BINARY, so createFieldMeta never gets here
    // for binary fields. This case only serves direct callers.
    if (type.equals(DbFieldType.BINARY_TYPE)) {
      return Datatypes.BINARY;
    }
    if (type.equals(DbFieldType.PASSWORD_TYPE)) {
      return Datatypes.TEXT;
    }
    if (type.equals(DbFieldType.URL_TYPE)) {
      return Datatypes.TEXT;
    }
    if (type.equals(DbFieldType.STATEMACHINE_TYPE)) {
      return Datatypes.TEXT;
    }

    // Reached by any type that is simple for dbFieldType2SyncType but has no mapping above.
    // createFieldMeta hits this for such a field and the whole conversion stops.
    throw new IllegalStateException("Unknown type  " + type);
  }

  private String getDatatypeName(Datatypes.Datatype datatype) {
    // meta is non-null here: createFieldMeta runs only from createRecordMeta, and checkMeta
    // creates meta before it calls createRecordMeta.
    DatatypeConverterManager converterManager = meta.getConverterManager();
    return converterManager.getTypename(datatype);
  }

  private FieldMeta createFieldMeta(RecordMeta recordMeta, DbField dbfield)
      throws RemoteException {
    String name = dbfield.getName();
    DbFieldType dbtype = dbfield.getType();
    int type = dbFieldType2SyncType(dbtype);
    FieldMeta fieldMeta;
    switch (type) {
    case Field.SIMPLE:
      Datatypes.Datatype datatype = dbFieldType2Datatype(dbtype);
      fieldMeta = recordMeta.addSimpleField(name, getDatatypeName(datatype));
      break;
    case Field.REFERENCE:
      String referencedRecordSchemaName = dbfield.getRefClass();
      fieldMeta = recordMeta.addReferenceField(name, referencedRecordSchemaName);
      String dbName = dbfield.getDbName();
      fieldMeta.setRelationship(dbName);
      // Building the target record now means the container ends up holding every record that a
      // field points to, not only those the browser lists.
      checkMeta(referencedRecordSchemaName);
      break;
    case Field.TABLE:
      String tableRecordSchemaName = dbfield.getRefClass();
      fieldMeta = recordMeta.addTableField(name, tableRecordSchemaName);
      dbfield.getRepresentation();
      dbName = dbfield.getDbName();
      fieldMeta.setRelationship(dbName);
      checkMeta(tableRecordSchemaName);
      break;
    case Field.COMPOSITE:
      String compositeRecordSchemaName = dbfield.getRefClass();
      fieldMeta = recordMeta.addCompositeField(name, compositeRecordSchemaName);
      dbName = dbfield.getDbName();
      fieldMeta.setRelationship(dbName);
      checkMeta(compositeRecordSchemaName);
      break;
    case Field.BINARY:
      fieldMeta = recordMeta.addBinaryField(name);
      break;
    default:
      throw new RuntimeException("Unsupported type='" + dbtype + "'");
    }
    return fieldMeta;
  }

  private List<DbField> getDbFields(DbObject dbObject) {
    return dbObject.getDeclaredMembers();
  }

  private RecordMeta createRecordMeta(DbObject dbObject) throws RemoteException {
    String recordSchemaName = dbObject.getClassName();
    String parentRecordSchemaName = dbObject.getDeskRoot();
    // An empty desk root means the record has no parent. Turning it into null makes addRecordMeta
    // and the parent check below treat the record as a root.
    if ("".equals(parentRecordSchemaName)) {
      parentRecordSchemaName = null;
    }
    // The record is added before its parent and field targets are followed. If getRecordMeta
    // returns the added record, a reference chain that leads back to this class stops in checkMeta
    // instead of recursing again.
    RecordMeta recordMeta = meta.addRecordMeta(parentRecordSchemaName, recordSchemaName);
    if (parentRecordSchemaName != null) {
      checkMeta(parentRecordSchemaName);
    }
    DbField[] uniqueFields = dbObject.getUniqueFields();
    // Without declared unique fields, the primary key becomes the unique key and is flagged
    // transient. For example, a primary key field named id is added first and the unique keys
    // become {"id"}.
    if (uniqueFields == null || uniqueFields.length == 0) {
      DbField primaryKeyField = dbObject.getPrimaryKeyField();
      FieldMeta primaryKeyFieldMeta = createFieldMeta(recordMeta, primaryKeyField);
      recordMeta.setUniqueKeyTransient(true);
      recordMeta.setUniqueKeys(new String[] { primaryKeyFieldMeta.getName() });
    }
    List<DbField> declaredMembers = getDbFields(dbObject);
    if (declaredMembers != null) {
      for (DbField f : declaredMembers) {
        createFieldMeta(recordMeta, f);
      }
    }
    // Declared unique fields replace the key by name only, after the member loop has created the
    // fields. Each name is assumed to be among the declared members.
    if (uniqueFields != null && uniqueFields.length > 0) {
      String[] names = new String[uniqueFields.length];
      for (int i = 0; i < uniqueFields.length; i++) {
        DbField dbField = uniqueFields[i];
        String name = dbField.getName();
        names[i] = name;
      }
      recordMeta.setUniqueKeys(names);
    }
    return recordMeta;
  }

  public DbObject getDbObject(String recordSchemaName) throws RemoteException {
    DbObject dbObject = dbObjectCache.get(recordSchemaName);
    if (dbObject == null) {
      dbObject = dbBrowser.findOriginalObject(recordSchemaName);
      dbObjectCache.put(recordSchemaName, dbObject);
    }
    return dbObject;
  }

  private RecordMeta checkMeta(String recordSchemaName) throws RemoteException {
    // Only the createMeta path gets here with null. A RemoteException from getProjectId is
    // rethrown unchecked, while other browser calls here propagate RemoteException.
    if (meta == null) {
      try {
        String projectId = dbBrowser.getProjectId();
        meta = new ContainerMeta(projectId);
      } catch (RemoteException e) {
        throw new RuntimeException(e);
      }
    }
    RecordMeta recordMeta = meta.getRecordMeta(recordSchemaName);
    if (recordMeta == null) {
      DbObject dbObject = getDbObject(recordSchemaName);
      recordMeta = createRecordMeta(dbObject);
    }
    return recordMeta;
  }

  public RecordMeta getRecordMeta(String recordSchemaName) throws RemoteException {
    return checkMeta(recordSchemaName);
  }

  private Collection<DbObject> getDbObjects() throws RemoteException {
    return dbBrowser.getOriginalObjects();
  }

  /**
   * Classes already built through a parent or reference of an earlier object are skipped by
   * checkMeta. If the browser returns no objects and meta was null, null is returned.
   */
  protected ContainerMeta createContainerMeta() throws RemoteException {
    Collection<DbObject> objects = getDbObjects();
    for (DbObject dbo : objects) {
      String recordSchemaName = dbo.getClassName();
      checkMeta(recordSchemaName);
    }
    return meta;
  }

  public static ContainerMeta createMeta(DbBrowser dbBrowser) throws RemoteException {
    return new DbBrowser2MetaConvertor(dbBrowser, null).createContainerMeta();
  }

  public static ContainerSchemaImpl createSchema(DbBrowser dbBrowser) throws RemoteException {
    ContainerMeta containerMeta = createMeta(dbBrowser);
    return Meta2SchemaConvertor.createShema(containerMeta);
  }
}
