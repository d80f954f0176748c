/*
 * Field of a PlaantRecord that links it to one record of another domain, with the referenced
 * domain built from the DbField's ref class. The link is kept as a PrimaryKeyCollection in the
 * field connector: getKeyInternal reads its first key and setKey rewrites it. getKey and
 * getCompositeRecord ask the record container's navigator instead, and they need that container to
 * be Navigatable. Namespaced annotations are stored as connector properties; the other annotation
 * and clone operations do nothing, return null or throw UnsupportedOperationException.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.businessFunctions.RecordNavigator;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Navigatable;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DomainImpl;

import java.util.Iterator;
import java.util.List;

/**
 * Implementation of CompositeField.
 * <p>
 * 
 */
public class PlaantCompositeField implements CompositeField {

    protected FieldConnector connector;

    protected Domain domain;

    protected String fieldName;

    protected PlaantRecord parent;

    protected DbField dbField;

    private DomainImpl refDomain;

    /**
     * Creates a new instance of PlaantCompositeField.
     * 
     * @param fname
     * @param domain
     * @param connector
     */
    public PlaantCompositeField(String fname, Domain domain,
            FieldConnector connector, PlaantRecord parent, DbField dbField) {
        this.fieldName = fname;
        this.domain = domain;
        this.connector = connector;
        this.parent = parent;
        this.dbField = dbField;
        // dbField must not be null, because its ref class is read here to build the referenced
        // domain once.
        this.refDomain = new DomainImpl(dbField.getRefClass());
    }

    public Object accept(FieldVisitor fv, Object data) {
        return fv.visit(this, data);
    }

    public Object clone() {
        // not implemented for this field
        throw new UnsupportedOperationException("Unsupported !!");
    }

    public Domain getDomain() {
        return this.domain;
    }

    public String getLocalName() {
        return this.fieldName;
    }

    public int getType() {
        return COMPOSITE;
    }

    /**
     * @see com.ixnovia.plaant.sync.Field#getValue()
     */
    public Object getValue() {
        return connector.getValue();
    }

    public boolean isTransient() {
        return false;
    }

    /**
     * @return the first key of the field
     * @see com.ixnovia.plaant.sync.SimpleField#getKey()
     */
    public UniqueKey getKey() {
        // Takes the first of the navigator's table keys for this field; an empty array ends in an
        // ArrayIndexOutOfBoundsException. A container that is not Navigatable leads to an
        // IllegalStateException.
        Container container = parent.getContainer();
        if (container instanceof Navigatable) {
            RecordNavigator navigator = ((Navigatable) container)
                    .getNavigator();
            UniqueKey[] keys = navigator.getTableKeys(parent, fieldName);
            return keys[0];
        }
        throw new IllegalStateException("container is not navigable");
    }

    /**
     * return 1 composite field key
     * 
     * @return
     */
    public PlaantUniqueKey getKeyInternal() {
        // Returns null when the collection or its list is missing, when the list is empty, or when
        // any entry is not a UniqueKey; otherwise returns the first entry. For example, [k1, k2]
        // gives k1 and [k1, "x"] gives null. The connector value must be a PrimaryKeyCollection,
        // and each entry must be a PlaantUniqueKey or the array copy fails.
        PrimaryKeyCollection collection = (PrimaryKeyCollection) connector
                .getValue();
        if (collection == null) {
            return null;
        }
        List pkList = collection.getPrimaryKeys();
        if (pkList == null) {
            return null;
        }

        Iterator it = pkList.iterator();
        while (it.hasNext()) {
            Object key = it.next();
            if (!(key instanceof UniqueKey)) {
                return null;
            }
        }

        PlaantUniqueKey[] keys = (PlaantUniqueKey[]) pkList
                .toArray(new PlaantUniqueKey[pkList.size()]);

        if (keys.length > 0) {
            return keys[0];
        }

        return null;
    }

    /**
     * @param key
     * @see com.ixnovia.plaant.sync.SimpleField#setKey(com.ixnovia.plaant.sync.UniqueKey)
     */
    public void setKey(UniqueKey key) {

        // Expects the connector to already hold a collection. The key is cast to PlaantUniqueKey
        // and added only if it is absent after the reset.
        PrimaryKeyCollection pcol = (PrimaryKeyCollection) connector.getValue();
        // only 1 key
        pcol.resetPrimaryKeys();
        if (!pcol.getPrimaryKeys().contains(key))
            pcol.addPrimaryKey((PlaantUniqueKey) key);
    }

    public Record getCompositeRecord() {
        // Resolved through the navigator rather than the stored keys, so it needs a Navigatable
        // container.
        Container container = parent.getContainer();
        if (container instanceof Navigatable) {
            RecordNavigator navigator = ((Navigatable) container)
                    .getNavigator();
            return navigator.getCompositeRecord(parent, fieldName);
        }
        throw new IllegalStateException("container is not navigable");
    }

    public Record getReferencedRecord() {
        return getCompositeRecord();
    }

    public Record createReferencedRecord() {
        return null;
    }

    public void removeReferencedRecord() {

    }

    public Object getAnnotatedObject() {
        return null;
    }

    public Object getAnnotation() {
        return null;
    }

    public Object getAnnotation(String namespace) {
        // Namespaced annotations are connector properties keyed by namespace;
        // setAnnotation(String, Object) writes to the same store.
        return connector.getProperty(namespace);
    }

    public String[] getNamespaces() {
        throw new UnsupportedOperationException("still unsupported");
    }

    public void setAnnotation(Object annotation) {
        throw new UnsupportedOperationException("still unsupported");
    }

    public void setAnnotation(String namespace, Object annotation) {
        connector.putProperty(namespace, annotation);
    }

    public void addAnnotatedListener(AnnotatedListener l) {

    }

    public void removeAnnotatedListener(AnnotatedListener l) {

    }

    public Domain getReferencedDomain() {
        // Built once in the constructor, so every call returns the same instance.
        return refDomain;
    }

}
