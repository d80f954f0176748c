package com.ixnovia.plaant.sync;

import java.io.Serializable;

/**
 * A set of <code>Field</code>s.
 */
public interface FieldArray extends Serializable {

    /**
     * Gets the domain of this <code>FieldArray</code>. 
     */
    public Domain getDomain();

    /**
     * Gets the <code>Field</code> from <code>FieldArray</code> object by it's local name.
     * @param localName local name of field <b>(without namespace)</b>
     * @return <code>Field</code> object identified for the specified local name
     * @throws NoSuchFieldException is thrown when there is no field with the specified name
     */
    public Field getField(String localName) throws NoSuchFieldException;


    /**
     * Gets all fields that are contained in <code>FieldArray</code>.
     * @return array of fields contained in this FieldArray
     */
    public Field[] getFields();

    /**
     * The <a href="http://en.wikipedia.org/wiki/Internal_iterator">internal iterator</a>.
     * <br> The visitor is invoked for every field in this FieldArray.
     *
     * @param fieldVisitor the visitor object
     * @param param enclosed parameters
     *
     * @see com.ixnovia.plaant.sync.Field#accept(FieldVisitor, Object)
     */
    public Object acceptFields(FieldVisitor fieldVisitor, Object param);

    
    /**
     * Returns if the field array is transient.
     * @return <code>true</code> if the field array is transient, <code>false</code> otherwise.
     * @see        com.ixnovia.plaant.sync.Field#isTransient()
     */
    public boolean isTransient();
    
    /**
     * Returns <tt>true</tt> if this FieldArray contains a field with the specified local name.
     *
     * @return <tt>true</tt> when the specified field exists.
     * @param field the local name of the field.
     * @see com.ixnovia.plaant.sync.Field#getLocalName()
     */
    public boolean hasField(String field);


    /**
     * Returns the value to which the specified property key is mapped.
     * @param key key whose associated value is to be returned.
     * @return the value mapped to the specified key.
     */
    public String getProperty(String key);

    /**
     * Returns a <tt>String[]</tt> of the property keys.
     * @return a <tt>String[]</tt> of the property keys.
     */
    public String[] getPropertyKeys();

}
