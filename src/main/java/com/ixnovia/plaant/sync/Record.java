package com.ixnovia.plaant.sync;

import com.ixnovia.metadata.Annotated;
import com.ixnovia.model.Stamp;

/**
 * Represents the metaobject of data that are located in storage.
 */
public interface Record extends FieldArray, Annotated {

    String getLocalName();

    /**
     * This key is what Container.get, remove and exists take to identify the record.
     */
    UniqueKey getKey();

    /**
     * Gets the value of the field identified by it's localName.
     *
     * @param name the name of the field without namespace.
     * @return  Value of the field.
     */
    Object getFieldValue(String name);

    /**
     * Typed lookups by local name, one per Field subtype in the Field type constants.
     */
    ReferenceField getReferencedField(String name);

    TableField getTableField(String name);

    CompositeField getCompositeField(String name);

    SimpleField getSimpleField(String name);

    BinaryField getBinaryField(String name);

    /**
     * Gets the <code>Stamp</code> of this <code>Record</code> object.
     * @return stamp of this record
     */
    Stamp getStamp();

    boolean isInState(String state);

    /**
     * Gets the version of this <code>Record</code>.
     *
     * @return version of this record
     */
    int getVersion();
}
