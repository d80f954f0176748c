package com.ixnovia.plaant.desk;

import com.ixnovia.marshalling.AbstractMarshalledObject;
import com.ixnovia.marshalling.objects.impl.AbstractDataObject;
import com.ixnovia.metadata.Metadata;
import com.ixnovia.metadata.PropertyMetadata;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.util.Log;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Properties;

/**
 * The default implementation of the field connector.
 * This implementation is marshallable and carries an id / value pair
 * together with a set of properties.
 *
 * @see           com.ixnovia.plaant.RecordConnector
 * @see           com.ixnovia.plaant.FieldConnector
 **/

public class FieldConnectorImpl extends AbstractDataObject implements FieldConnector, java.io.Serializable, Cloneable, com.ixnovia.metadata.Annotated {

    static final long serialVersionUID = 1001L;
    private java.lang.String _id;
    private java.lang.Object _value;
    private Properties properties = new Properties(); //contains the reference

    void setAnnotated( boolean status ){
        annotated = status;
    }

    boolean isAnnotated(){
        return annotated;
    }

    public String[] getNamespaces() {
        return new String[0];
    }

    public void addAnnotatedListener(com.ixnovia.metadata.AnnotatedListener l) {
        //ignore
    }

    public void removeAnnotatedListener(com.ixnovia.metadata.AnnotatedListener l) {
        //ignore
    }

    public void setAnnotation(Object annotation) {
        throw new UnsupportedOperationException("unsupported");
    }

    public Object getAnnotation(String namespace) {
        throw new UnsupportedOperationException("unsupported");
    }

    public void setAnnotation(String namespace, Object annotation) {
        throw new UnsupportedOperationException("unsupported");
    }
    /**
     * Adds the property to container. A null value removes the property.
     * @param key
     * @param value
     */
    public void putProperty( Object key, Object value ){
        // Keys and values are kept in a java.util.Properties table, which rejects null values, so
        // a null key is ignored and a null value deletes the entry.
        if( key == null ) return;
        if( value == null ) properties.remove(key);
        else properties.put( key, value );

    }
    /**
     * Obtains the property from the container. 
     * @param key
     * @return
     */
    public Object getProperty( Object key ){
       return properties.get(key);
    }

    private boolean annotated;

    /**
     * Creates a field connector with the given id and value.
     *
     * @param id      the id of the field
     * @param value   the value of the field
     **/
    public FieldConnectorImpl(String id, Object value) {
        // setId rejects a null id, so constructing with a null id throws IllegalArgumentException.
        setId(id);
        setValue(value);
    }

	public String getId() {
		return _id;
	}

    public void setId(String id) {
    	if (id != null)
            _id = id;
        else
            throw new IllegalArgumentException("Null ID not allowed for Field Connector");
    }

	public Object getValue() {
		return _value;
	}

    public void setValue(Object value) {
        Object oldVal = _value;
        _value = value;
    }

    /**
     * Returns a printable representation of the field
     * in the form <code>ID = value</code>.
     *
     * @return  a printable representation of the field
     **/
    public java.lang.String toString() {
        return _id + " = " + _value;
    }
    
    public Object clone() throws CloneNotSupportedException {
        FieldConnectorImpl retval = null;
        try {
        	retval = (FieldConnectorImpl)super.clone();
        } catch (CloneNotSupportedException e) {
        	Log.err(e);
        }
        // clone locators
        if ( _value instanceof PrimaryKeyCollection) 
        	retval.setValue( ((PrimaryKeyCollection)_value).clone() );
        else if ( _value instanceof BinaryData)
        	retval.setValue( ((BinaryData)_value).clone() );
        
        // The property table is copied so that putProperty on either object leaves the other
        // unchanged. The entries themselves stay shared.
        retval.properties = (Properties)properties.clone();
        return retval;
    }
    
    public void addObject(Object object) throws com.ixnovia.marshalling.MarshallingException {
         throw new UnsupportedOperationException("Method addObject not supported in FieldConnectorImpl.");
    }
    
	/**
	 * The value is the only slot: index 0 is the only index that insertObject and setObject
	 * accept.
	 */
	public Object[] getData() {
		return new Object[] { _value };
	}
	
    public void insertObject(int index, Object object) throws com.ixnovia.marshalling.MarshallingException {
        if (index != 0)
            throw new com.ixnovia.marshalling.MarshallingException("Invalid index: " + index);
        setValue(object);
    }
    
    public void removeObject(Object object)
    		throws com.ixnovia.marshalling.MarshallingException {
        throw new UnsupportedOperationException("Method removeByUUID not supported in FieldConnectorImpl.");
    }

    public void removeObject(int index)
    		throws com.ixnovia.marshalling.MarshallingException {
    }
    
    public Object setObject(int index, Object object)
    		throws com.ixnovia.marshalling.MarshallingException {
        if (index != 0)
            throw new com.ixnovia.marshalling.MarshallingException("Invalid index: " + index);
        // The old value is the one returned, and the finally block replaces it with the new value
        // after the return value is taken.
        try {
            return getValue();
        }
        finally {
            setValue(object);
        }
    }

    /**
     * Returns the DTD factory class for this type.
     * It belongs to this marshallable type.
     *
     * @return        the DTD factory class for this type
     **/
    public Class getObjectFactoryClass() {
        return FieldConnectorImpl.FieldConnectorFactory.class;
    }


    /**
     * A factory class for the marshallable object.
     **/
    public static final class FieldConnectorFactory extends AbstractMarshalledObject.Factory {
        /**
         * Returns the default class to instantiate elements from.
         *
         * @return    the default class to instantiate elements from
         **/
        public java.lang.String getDefaultClass() {
            return FieldConnectorImpl.class.getName();
        }
    }

    public Object getAnnotatedObject() {
        return this;
    }

    private Metadata metadata = null;

     /**
      * Returns the property metadata of this field, creating it on first use.
      *
      * @return the property metadata
      */
     public synchronized Object getAnnotation() {
            // Built once from the id current at the first call. A later setId does not change the
            // cached metadata.
            if( metadata == null  ) metadata = new PropertyMetadata( _id, null, null, null, null, null, null, null, null, null, properties);
            return metadata;
      }
      
	/**
	 * Both "ref" properties must be null, or equal. The values are then compared by the type of
	 * the other object's value, so the result can depend on which side equals is called on.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof FieldConnectorImpl) {
			FieldConnectorImpl fconImpl = (FieldConnectorImpl)obj;
			ReferenceValue refVal = (ReferenceValue)getProperty("ref");
			ReferenceValue refVal2 = (ReferenceValue)fconImpl.getProperty("ref");
			if (refVal != null && !refVal.equals(refVal2)) {
				return false;
			}
			if (refVal == null && refVal2 != null) {
				return false;
			}
				
			Object val = fconImpl.getValue();
			// Two null values count as equal, whatever their types.
			if (val == null && _value == null) return true;
			if (val == null && _value != null) return false;
			if (val != null && _value == null) return false;
			
			if (val instanceof BinaryData)
				return val.equals(_value);
			if (val instanceof Number) {
				Object valToCompare;
				if (_value instanceof PlaantUniqueKey) {
					valToCompare = ((PlaantUniqueKey)_value).getPrimaryKey();	
				} else if (_value instanceof Number) {
					valToCompare = (Number)_value;				
				} else {
					return false;
				}
				// Compares decimal text, so scale and type do not matter. For example Integer 5
				// and Double 5.0 give BigDecimal "5" and "5.0", compareTo returns 0, and they are
				// equal.
				return new BigDecimal(val.toString()).compareTo(new BigDecimal(valToCompare.toString())) == 0;
			}

			if (val instanceof Date) {
				if (!(_value instanceof Date)) return false;
				return ((Date)_value).compareTo(((Date)val)) == 0;
			}
			
			if (val instanceof PrimaryKeyCollection) {
				if (!(_value instanceof PrimaryKeyCollection)) return false;
				PrimaryKeyCollection comingVal = (PrimaryKeyCollection)val;
				PrimaryKeyCollection existVal = (PrimaryKeyCollection)_value;
				boolean retVal = true;
				// Only the main primary keys are compared. A null main key on the incoming side
				// counts as equal.
				if (comingVal != null && existVal != null) {
					if (comingVal.getMainPrimaryKey() != null && !comingVal.getMainPrimaryKey().equals(existVal.getMainPrimaryKey())) {
						retVal = false;
					}
				}
				return retVal;

			}
			
			// Fallback: values whose text forms match count as equal even when their types differ.
			return val.toString().equals(_value.toString());
		} else {
			return false;
		}
	}
    
}
