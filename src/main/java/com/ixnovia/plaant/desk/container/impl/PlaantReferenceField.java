/*
 * Wraps one reference field of a PlaantRecord. It reads the referenced key from the field
 * connector once, at construction, and writes changes back through setKey, which also persists the
 * parent record in its container. Creating, fetching and removing the referenced record are handed
 * to the container's RecordNavigator, identified by the parent record and this field's local name.
 * The referenced domain is built from the DbField's referenced DbObject.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.businessFunctions.RecordNavigator;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.InsertException;
import com.ixnovia.plaant.sync.Navigatable;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.util.Log;

public class PlaantReferenceField  implements ReferenceField{
    /**
     * Cached copy of the connector's value, returned by getKey and getValue; only setKey changes
     * it after construction.
     */
    protected UniqueKey refKey;
    /**
     * Defaults to false and changes only through setTransient; it is independent of the key's own
     * transient flag.
     */
    protected boolean trans;
    protected String localName;
    protected Domain domain;
    protected Domain refDomain;
    protected PlaantRecord parentRec;
    protected FieldConnector connector;
    protected DbField dbField;

    public PlaantReferenceField(String id, Domain domain,FieldConnector fieldConnector, PlaantRecord parent,DbField dbfield) {
        this.parentRec = parent;
        this.localName = id;
        this.domain = domain;
        this.connector = fieldConnector;
        // The connector's value must be a PlaantUniqueKey or null; any other type throws
        // ClassCastException here.
        this.refKey = (PlaantUniqueKey) fieldConnector.getValue();
        this.dbField = dbfield;
        // dbField here is the field assigned on the previous line, not the differently cased
        // parameter, so that assignment must come first.
        this.refDomain = new DomainImpl( dbField.getRefDbObject());
    }

    public UniqueKey getKey() {
        return refKey;
    }

    /**
     * Updates the cached key and the connector, then makes the parent record persist in its
     * container. It is inserted when absent and updated otherwise. Container failures are
     * logged and rethrown as IllegalStateException. With no container, only the value changes.
     */
    public void setKey(UniqueKey key) {
        this.refKey = key;
        // The connector is updated before the container call, so the record that is inserted or
        // updated already carries the new key.
        connector.setValue(key);
        Container container = parentRec.getContainer();
        try {
            if (container != null)
            {
                if (!container.exists(parentRec.getKey()))
                {
                    try {
                        container.insert(parentRec);
                    } catch (InsertException e) {
                        Log.err(e);
                        throw new IllegalStateException(e);
                    }
                } else {
                    container.update(parentRec);
                }
                
            }
        } catch (ContainerException e) {
            Log.err(e);
            throw new IllegalStateException(e);
        }        
    }
    


    /**
     * getValue returns the referenced key
     */
    public Object getValue() {
        return refKey;       
    }



    public int getType() {
        return REFERENCE;
    }

    public Object accept(FieldVisitor fv, Object data) {
        return fv.visit(this, data);
    }

    public Domain getDomain() {
        return this.domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public String getLocalName() {
        return this.localName;
    }

    public void setLocalName(String locname) {
        this.localName = locname;
    }

    public void setReferencedDomain(Domain refDomain) {
        this.refDomain = refDomain;
    }

    public boolean isTransient() {
        return trans;
    }

    public void setTransient(boolean tr) {
        this.trans = tr;
    }
    
    public Object clone(){
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Needs a Navigatable container, otherwise throws IllegalStateException with an empty message;
     * the navigator decides how the referenced record is made.
     */
    public Record createReferencedRecord(){
        Container container = parentRec.getContainer();
        if(container instanceof Navigatable){
            Navigatable navigatable = (Navigatable) container;
            RecordNavigator navigator = navigatable.getNavigator();
            return navigator.createReferencedRecord(parentRec, localName);
        } else {
            throw new IllegalStateException("");
        }
    }
    
    
    /**
     * Distinguishes two failures with separate IllegalStateExceptions: a container that is not
     * Navigatable, and a Navigatable container with no navigator.
     */
    public Record getReferencedRecord(){
        Container container = parentRec.getContainer();
        if(container instanceof Navigatable){
            Navigatable navigatable = (Navigatable) container;
            RecordNavigator navigator = navigatable.getNavigator();
            if(navigator != null)
                return navigator.getReferencedRecord(parentRec, localName);
            else
                throw new IllegalStateException("container nema nastaveny navigator !");
        } else {
            throw new IllegalStateException("nemuzu prochazet container 'neni typu Navigateable'");
        }
    }
    
    /**
     * Same delegation as createReferencedRecord, for removing the referenced record.
     */
    public void removeReferencedRecord(){
        Container container = parentRec.getContainer();
        if(container instanceof Navigatable){
            Navigatable navigatable = (Navigatable) container;
            RecordNavigator navigator = navigatable.getNavigator();
            navigator.removeReferencedRecord(parentRec, localName);
            return;
        } else {
            throw new IllegalStateException("");
        }        
    }
        
    // annotated stuff
    public Object getAnnotatedObject()
    {
        return this;
    }

    public Object getAnnotation()
    {
        return null;
    }

    /**
     * Namespaced annotations live in the field connector's properties, which are separate from the
     * parent record's connector properties.
     */
    public Object getAnnotation(String namespace)
    {
       return connector.getProperty(namespace);
    }

    public String[] getNamespaces()
    {
        return null;
    }

    /**
     * Unlike PlaantRecord, the non-namespaced annotation methods and the listener methods do
     * nothing or return null rather than throwing.
     */
    public void setAnnotation(Object annotation)
    {
    }

    public void setAnnotation(String namespace, Object annotation)
    {
        connector.putProperty(namespace, annotation);
    }

    public Domain getReferencedDomain() {
        return refDomain;
    }

    public void addAnnotatedListener(AnnotatedListener l)
    {
    }

    public void removeAnnotatedListener(AnnotatedListener l)
    {
    }
}
