/*
 * Binary field of a PlaantRecord, whose data is a BinaryData held locally and mirrored into the
 * field connector. Reads wrap the data in an image value when its MIME primary type is image, and
 * in a plain binary value otherwise. setBinaryValue marks the new or old data as inserted, updated
 * or deleted, passes it to the connector and then stores the owning record in its container.
 * setValueInternal only replaces the held data. The annotation methods keep nothing, and clone
 * returns null.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.desk.BinaryDataState;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.BinaryValue;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.InsertException;
import com.ixnovia.util.Log;

/**
 * Implementation of BinaryField.
 * 
 */
public class PlaantBinaryField implements BinaryField {

    protected BinaryData binData;

    protected FieldConnector connector;

    protected Domain domain;

    protected String fieldName;

    protected PlaantRecord record;

    protected DbField dbField;

    /**
     * Creates a new instance of PlaantBinaryField.
     * 
     * @param fname
     * @param domain
     * @param connector
     */
    public PlaantBinaryField(String fname, Domain domain,
            FieldConnector connector, PlaantRecord record, DbField dbField) {
        this.fieldName = fname;
        this.domain = domain;
        this.connector = connector;
        this.record = record;
        this.dbField = dbField;
    }

    public Object accept(FieldVisitor fv, Object data) {
        return fv.visit(this, data);
    }

    public Domain getDomain() {
        return this.domain;
    }

    public String getLocalName() {
        return this.fieldName;
    }

    public int getType() {
        return BINARY;
    }

    /**
     * Returns null when no data is held, so getBinaryValue can return null as well.
     */
    public Object getValue() {
        if (binData == null)
            return null;

        if (binData.getMimeType().getPrimaryType().equals("image"))
            return new PlaantImageBinaryValue(binData);
        else
            return new PlaantBinaryValue(binData);
    }

    public BinaryValue getBinaryValue() {
        return (BinaryValue) getValue();
    }

    public boolean isTransient() {
        return true;
    }

    public void addAnnotatedListener(AnnotatedListener l) {

    }

    public Object getAnnotatedObject() {
        return null;
    }

    public Object getAnnotation() {
        return null;
    }

    public Object getAnnotation(String namespace) {
        return null;
    }

    public String[] getNamespaces() {
        return null;
    }

    public void removeAnnotatedListener(AnnotatedListener l) {

    }

    public void setAnnotation(Object annotation) {

    }

    public void setAnnotation(String namespace, Object annotation) {

    }

    public Object clone() {
        return null;
    }

    public void setBinaryValue(BinaryValue binValue) {

        try {
            // Only a PlaantBinaryValue carries the BinaryData used below. Any other value is
            // rejected with an IllegalArgumentException, which is not caught here and reaches the
            // caller as is.
            if (!(binValue instanceof PlaantBinaryValue))
                throw new IllegalArgumentException(
                        "accept only PlaantBinaryValue !");

            PlaantBinaryValue pbin = (PlaantBinaryValue) binValue;

            // When no data is held yet and new data arrives, the new data becomes an insert.
            if (binData == null && pbin.getData() != null) {
                pbin.getData().setState(BinaryDataState.INSERTED);
                binData = pbin.getData();
            } else if (binData != null && pbin.getData() != null) {
                pbin.getData().setState(BinaryDataState.UPDATED);
                pbin.getData().setPrimaryKey(binData.getPrimaryKey());
                binData = pbin.getData();
            } else if (binData != null && pbin.getData() == null) {
                binData.setState(BinaryDataState.DELETED);
            }

            connector.setValue(binData);

            // store the owning record in its container, if any
            Container container = record.getContainer();

            if (container != null) {

                // A record not yet in its container is inserted, otherwise it is updated. With no
                // container, the value only reaches the connector.
                if (!container.exists(record.getKey())) {
                    container.insert(record);
                } else {
                    container.update(record);
                }
            }
        } catch (InsertException e) {
            Log.err(e);
            throw new RuntimeException(e);
        } catch (ContainerException e) {
            Log.err(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the data without marking its state, informing the connector or touching the container.
     */
    public void setValueInternal(BinaryData binData) {
        this.binData = binData;
    }
}
