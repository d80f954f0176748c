/*
 * Represents one record as a view over a RecordConnector, which holds its primary key, field
 * values and stamp, and a DbObject, which describes which fields exist and their types. Field
 * wrappers are never stored: getField, getFields and the typed getters each build a new wrapper on
 * every call, bound to the connector's FieldConnector for that field and to this record. Equality,
 * hash code, domain and transient state all come from the connector's primary key. The optional
 * PlaantMemoryContainer is set at construction or later with setContainer, and reference fields
 * use it to persist this record and to navigate.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.model.Stamp;
import com.ixnovia.model.StateConditionException;
import com.ixnovia.model.StateConditionFactory;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Internal representation of a record. Fields are not created before they are
 * requested.
 */
public class PlaantRecord implements Record, Cloneable {

    /**
     * Nearly every method reads through this connector, so it must not be null; the constructor
     * enforces that, but setConnector stores whatever it is given.
     */
    protected RecordConnector connector;

    /**
     * @param connector
     *            The connector to set.
     */
    public void setConnector(RecordConnector connector) {
        this.connector = connector;
    }

    /**
     * Dotted name; getLocalName returns the part after the last dot, e.g. "a.b.Order" gives
     * "Order", and a name with no dot is returned whole because lastIndexOf gives -1.
     */
    protected String deskName;

    /**
     * Schema source for getFieldType, hasField, getField and getFields; a field name is valid only
     * if this object has a member of that name.
     */
    private DbObject dbObject;

    /**
     * Array of path nodes (or null)
     */
    private RecordPathNode[] parentPath = new RecordPathNode[0];

    /**
     * May be null; toString reports whether it is set, and reference fields skip persistence and
     * navigation without it.
     */
    private PlaantMemoryContainer container;

    /**
     * Only read here, by getProperty and getPropertyKeys; record annotations go to the connector
     * instead.
     */
    private Properties props = new Properties();

    /**
     * The container may be null, but the other three arguments may not. The primary key's domain
     * must pass instanceOf against the DbObject's domain, or the record is rejected with
     * IllegalArgumentException.
     */
    public PlaantRecord(String deskName, RecordConnector connector, DbObject obj, PlaantMemoryContainer container){
        if (obj == null)
            throw new IllegalArgumentException("dbobject cannot be null");
        
        if (deskName == null)
            throw new IllegalArgumentException("deskName cannot be null");
        
        if(connector == null)
            throw new IllegalArgumentException("connector cannot be null");
        
        this.connector = connector;
        this.deskName = deskName;
        this.dbObject = obj;

        Domain dbObjectDomain = dbObject.getDomain();
        // This dereferences connector, so it must stay after the null checks above.
        if (!connector.getPrimaryKey().getDomain().instanceOf(dbObjectDomain)){
            throw new IllegalArgumentException("nesouhlasi podany dbObject ("
                    + dbObjectDomain.getQName() + ") s podanou domenou ("
                    + connector.getPrimaryKey().getDomain().getQName() + ") !!");
        }
        this.container = container;

    }

    /**
     * Object.clone gives a shallow copy, so the clone shares dbObject, container, props and the
     * parentPath array with the original; only the connector is replaced by its own clone.
     */
    public Object clone() throws CloneNotSupportedException {
        PlaantRecord retVal = (PlaantRecord) super.clone();
        if (connector != null) {
            retVal.connector = (RecordConnector) connector.clone();
        }
        return retVal;
    }

    /**
     * Maps the schema type to a Field constant: TABLE_TYPE to TABLE, REFKEY_TYPE to REFERENCE,
     * COMPONENT_TYPE to COMPOSITE, BINARY_TYPE to BINARY, and any other type to SIMPLE. A null
     * name gives NullPointerException, and a name the DbObject lacks gives NoSuchFieldException
     * naming the record's domain.
     */
    public int getFieldType(String fname) {
        if (fname == null) throw new NullPointerException("predany parametr je null");
        DbField dbField = dbObject.getMember(fname);
        if(dbField==null )
        {
            dbObject.getMembers();
            throw new com.ixnovia.plaant.sync.NoSuchFieldException(
                    "nemuzu najit field '" + fname + "'v '"
                    + connector.getPrimaryKey().getDomain().getQName() + "'",
                    fname);
        }
        DbFieldType type = dbField.getType();
        if (type.equals(DbFieldType.TABLE_TYPE))
            return Field.TABLE;
        if (type.equals(DbFieldType.REFKEY_TYPE))
            return Field.REFERENCE;
        if (type.equals(DbFieldType.COMPONENT_TYPE))
            return Field.COMPOSITE;
        if (type.equals(DbFieldType.BINARY_TYPE))
            return Field.BINARY;
        else
            return Field.SIMPLE;
    }

    public UniqueKey getKey() {
        return connector.getPrimaryKey();
    }

    public String getLocalName() {
        return deskName.substring(deskName.lastIndexOf('.') + 1);
    }

    public int getVersion() {
        throw new UnsupportedOperationException("unsupported !!");
    }

    public Object acceptFields(FieldVisitor fv, Object data) {
        return null;
    }

    public Domain getDomain() {
        return connector.getPrimaryKey().getDomain();
    }

    /**
     * The type check runs first, so an unknown name fails before the connector is asked. Table
     * wrappers get no DbField. The binary wrapper is named by fieldId rather than the connector's
     * id, and its value is loaded up front from the connector, which must hold a BinaryData.
     */
    public Field getField(String fieldId) {
        Field retVal;
        int itype = getFieldType(fieldId);
        DbField dbField = dbObject.getMember(fieldId);
        FieldConnector fieldConnector;
        switch (itype) {
        case Field.REFERENCE:
            fieldConnector = connector.getFieldConnector(fieldId);
            retVal = new PlaantReferenceField(fieldConnector.getId(), dbField
                    .getDeclaringDomain(), fieldConnector, this, dbField);
            break;
        case Field.TABLE:
            fieldConnector = connector.getFieldConnector(fieldId);
            retVal = new PlaantTableField(fieldConnector.getId(), dbField
                    .getDeclaringDomain(), fieldConnector, this);
            break;
        case Field.COMPOSITE:
            fieldConnector = connector.getFieldConnector(fieldId);

            retVal = new PlaantCompositeField(fieldConnector.getId(), dbField
                    .getDeclaringDomain(), fieldConnector, this, dbField);
            break;
        case Field.BINARY:
            fieldConnector = connector.getFieldConnector(fieldId);
            BinaryData bdata = (BinaryData)fieldConnector.getValue();
            PlaantBinaryField binField = new PlaantBinaryField(fieldId, dbField.getDeclaringDomain(), fieldConnector, this, dbField);
            binField.setValueInternal(bdata);
            retVal = binField;
            break;
        default:
            fieldConnector = connector.getFieldConnector(fieldId);
            retVal = new PlaantField(fieldConnector.getId(), dbField
                    .getDeclaringDomain(), fieldConnector, this, dbField);
            break;
        }
        return retVal;
    }

    /**
     * Unlike getField, this skips the schema and asks the connector directly; null means either
     * that the connector has no such field or that the value is null.
     */
    public Object getFieldValue(String fieldId) {
        Object returnValue = null;      
        FieldConnector fieldConnector = connector.getFieldConnector(fieldId);
        if(fieldConnector  == null){
            return returnValue;
        } else {
            returnValue = fieldConnector.getValue();
        }
        return returnValue;
    }

    /**
     * Builds one wrapper per DbObject member, in the collection's iteration order, through
     * getField. A null member collection gives an empty array. A ClassCastException, from a member
     * that is not a DbField or a binary value that is not BinaryData, is logged and turns the
     * whole result into an empty array instead of a partial one.
     */
    public Field[] getFields() {
        try {
            Field[] fields;
            Collection members = dbObject.getMembers();
            if (members != null) {
                int pocitadlo = 0;
                fields = new Field[members.size()];
                Iterator iter = members.iterator();
                while (iter.hasNext()) {
                    DbField dbField = (DbField) iter.next();
                    fields[pocitadlo++] = getField(dbField.getName());
                }
            } else
                fields = new Field[0];
            return fields;
        } catch (ClassCastException e) {
            Log.err(e);
            return new Field[0];
        }
    }

    public boolean isTransient() {
        return connector.getPrimaryKey().isTransient();
    }

    public boolean hasField(String name) {
        return dbObject.getMember(name) != null;
    }

    public String getProperty(String name) {
        return props.getProperty(name);

    }

    /**
     * Copies the property keys into a new array sized to the key set.
     */
    public String[] getPropertyKeys() {
        return (String[]) props.keySet().toArray(
                new String[props.keySet().size()]);
    }

    public RecordConnector getConnector() {
        return connector;
    }

    /**
     * Starts as an empty array; setParentPath stores whatever it is given, including null.
     */
    public RecordPathNode[] getParentPath() {
        return parentPath;
    }

    public void setParentPath(RecordPathNode[] parentPath) {
        this.parentPath = parentPath;
    }

    /**
     * Writes the key, the connector's text and whether a container is attached, wrapped in
     * newlines.
     */
    public String toString() {
        StringBuffer retVal = new StringBuffer();
        retVal.append("\n");
        retVal.append(getKey().toString()).append(":");
        retVal.append(connector.toString());
        retVal.append(",nasazen container=" + (container != null));
        retVal.append("\n");

        return retVal.toString();
    }

    /**
     * Walks this record's field connectors and looks up the same id in newRec; each pair that is
     * not equal is reported under that id. The value recorded is this record's own value, not
     * newRec's. Table fields are left out, and binary fields map to the fixed text "bin field
     * changed". Under the usual equals contract, a field missing from newRec counts as changed.
     * Fields that exist only in newRec are not visited.
     */
    public HashMap getFieldsChanges(PlaantRecord newRec) {
        HashMap fieldsChanges = new HashMap();
        Iterator it = connector.getFields().iterator();
        while (it.hasNext()) {
            FieldConnector fcOri = (FieldConnector) it.next();
            FieldConnector fcNew = newRec.getConnector().getFieldConnector(
                    fcOri.getId());
            if (!fcOri.equals(fcNew)) {
                if (getFieldType(fcOri.getId()) != Field.TABLE) {
                    if(getFieldType(fcOri.getId()) != Field.BINARY)
                    fieldsChanges.put(fcOri.getId(), getConnector()
                            .getFieldConnector(fcOri.getId()).getValue());
                    else
                    fieldsChanges.put(fcOri.getId(),"bin field changed");
                }
            }
        }
        return fieldsChanges;
    }

    public DbObject getDbObject() {
        return dbObject;
    }

    public String getDeskName() {
        return deskName;
    }
    
    /**
     * Fails with IllegalStateException unless the schema type is REFERENCE; an unknown name fails
     * earlier with NoSuchFieldException.
     */
    public ReferenceField getReferencedField(String fieldId){
        FieldConnector fieldConnector;
        int itype = getFieldType(fieldId);
        if(itype != Field.REFERENCE){
            throw new IllegalStateException("Field " +fieldId+" has not referenced field type.");
        } else {
            fieldConnector = connector.getFieldConnector(fieldId);
            DbField dbField = dbObject.getMember(fieldId);
            return new PlaantReferenceField(fieldConnector.getId(), dbField
                    .getDeclaringDomain(), fieldConnector, this, dbObject.getMember(fieldId));
        }
    }
    
    /**
     * Same pattern as getReferencedField, for TABLE fields; the wrapper is built without the
     * DbField.
     */
    public TableField getTableField(String fieldId){
        FieldConnector fieldConnector;
        int itype = getFieldType(fieldId);
        if(itype != Field.TABLE){
            throw new IllegalStateException("Field " +fieldId+" has not table field type.");
        } else {
            fieldConnector = connector.getFieldConnector(fieldId);
            DbField dbField = dbObject.getMember(fieldId);
            return new PlaantTableField(fieldConnector.getId(), dbField
                    .getDeclaringDomain(), fieldConnector, this);
        }
    }
    
    /**
     * Same pattern, for COMPOSITE fields.
     */
    public CompositeField getCompositeField(String fieldId){
        int itype = getFieldType(fieldId);
        DbField dbField = dbObject.getMember(fieldId);
        FieldConnector fieldConnector;
        if(itype != Field.COMPOSITE){
            throw new IllegalStateException("Field " +fieldId+" has not composite field type.");
        } else {
            fieldConnector = connector.getFieldConnector(fieldId);
            return new PlaantCompositeField(fieldConnector.getId(), dbField
                    .getDeclaringDomain(), fieldConnector, this, dbField);
        }
    }
    
    /**
     * Same pattern, for SIMPLE fields, which covers every schema type not mapped to one of the
     * other four.
     */
    public SimpleField getSimpleField(String fieldId){
        int itype = getFieldType(fieldId);
        if(itype != Field.SIMPLE){
            throw new IllegalStateException("Field " + fieldId + " has not simple field type.");
        } else {
            DbField dbField = dbObject.getMember(fieldId);
            FieldConnector fieldConnector = connector.getFieldConnector(fieldId);
            return new PlaantField(fieldConnector.getId(), dbField
                    .getDeclaringDomain(), fieldConnector, this, dbField);
        }
    }
    
    public Container getContainer(){
        return this.container;
    }
    
    /**
     * Skips the type check that the other typed getters make and preloads the value, so the
     * connector's value must be a BinaryData or the cast throws ClassCastException.
     */
    public BinaryField getBinaryField(String fieldId){
        DbField dbField = dbObject.getMember(fieldId);
        FieldConnector fieldConnector = connector.getFieldConnector(fieldId);
        BinaryData bdata = (BinaryData)fieldConnector.getValue();
        PlaantBinaryField binField = new PlaantBinaryField(fieldId, dbField.getDeclaringDomain(), fieldConnector, this, dbField);
        binField.setValueInternal(bdata);
        return binField;

    }
    
    /**
     * Uses the same source as equals, the primary key, which keeps the two consistent: records
     * with equal keys are equal and share a hash code whatever their field values.
     */
    public int hashCode(){
        return connector.getPrimaryKey().hashCode();
    }
    
    /**
     * Only another PlaantRecord can be equal, and only when their primary keys are equal.
     */
    public boolean equals(Object obj){
        if(obj instanceof PlaantRecord){
            PlaantRecord plaantRecord = (PlaantRecord) obj;
            return plaantRecord.getKey().equals(this.getKey());
        }
        return false;
    }
    
    public Stamp getStamp(){
        return connector.getStamp();
    }
    
    /**
     * Parses the state expression with a new factory on every call and probes it against the
     * connector's stamp; a parse failure becomes an unchecked RuntimeException.
     */
    public boolean isInState(String state){
        try {
            return StateConditionFactory.newInstance().parse(state).probe(connector.getStamp());
        } catch (StateConditionException e) {
            throw new RuntimeException(e);
        }
    }
    
    public void setContainer(PlaantMemoryContainer container){
        this.container = container;
    }

    /**
     * Only the namespaced annotation methods work, storing values in the connector's properties;
     * the other annotation methods throw UnsupportedOperationException.
     */
    public Object getAnnotation()
    {
        throw new UnsupportedOperationException();
    }

    public void setAnnotation(Object annotation)
    {
        throw new UnsupportedOperationException();
    }

    public Object getAnnotation(String namespace)
    {
        return connector.getProperty(namespace);
    }

    public void setAnnotation(String namespace, Object annotation)
    {
        connector.putProperty(namespace, annotation);
    }

    public Object getAnnotatedObject()
    {
        throw new UnsupportedOperationException();
    }

    public String[] getNamespaces()
    {
        throw new UnsupportedOperationException();
    }

    public void addAnnotatedListener(AnnotatedListener l)
    {
        throw new UnsupportedOperationException();
    }

    public void removeAnnotatedListener(AnnotatedListener l)
    {
        throw new UnsupportedOperationException();
    }    
}
