package com.ixnovia.plaant.sync;

import com.ixnovia.metadata.Annotated;

import java.io.Serializable;

/**
 * Field interface. Describes the type of a field and its value.
 * <tt>Record</tt> object consists of many <tt>Field</tt>s.
 */
public interface Field extends Cloneable, Serializable, Annotated {

    /**
     * Constant for SimpleField type.
     */
    public static final int SIMPLE = 0;
    /**
     * Constant for ReferenceField type.
     */
    public static final int REFERENCE = 1;
    /**
     * Constant for TableField type.
     */
    public static final int TABLE = 2;
    /**
     * Constant for CompositeField type.
     */
    public static final int COMPOSITE = 3;
    /**
     * Constant for BinaryField type.
     */
    public static final int BINARY = 4;

    /**
     * Gets the value of this <code>Field</code>.
     */
    public Object getValue();

    /**
     * Gets the type of this <code>Field</code>.
     * @return field type as integer (defined as number constants)
     */
    public int getType();

    /**
     * Gets the local name of this <code>Field</code>.
     * @return localName
     */
    public String getLocalName();
    
    
    /**
     * Gets the domain of this <code>Field</code>.
     */
    public Domain getDomain();

    /**
     * A field is transient if its data won't be saved to {@link Container}.
     * @return <code>true</code> if the field is transient, <code>false</code> otherwise.
     */
    public boolean isTransient();

    /**
     * The <a href="http://en.wikipedia.org/wiki/Internal_iterator">internal iterator</a>.
     *
     * @see com.ixnovia.plaant.sync.FieldArray#acceptFields(FieldVisitor, Object)
     */
    public Object accept(FieldVisitor visitor, Object param);

    /**
     * Redeclared public because Object.clone is protected. HashCodeEqualsArbiter casts REFERENCE
     * and COMPOSITE values to UniqueKey and TABLE values to UniqueKey[], so getType must match the
     * value's class.
     */
    public Object clone();
}
