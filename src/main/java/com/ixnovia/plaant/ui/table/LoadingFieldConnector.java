/*
 * Stands in for a cell whose value has not arrived yet: it always reports the id "loading" and the
 * value "Loading...", ignores every write and keeps no listeners. Renderers such as NumField and
 * PasswordField test for this type and return LayerRecordTableModelImpl.LOADING_COMPONENT instead
 * of formatting a value.
 */
package com.ixnovia.plaant.ui.table;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.FieldConnectorChangeListener;

public class LoadingFieldConnector implements FieldConnector {    
	static final long serialVersionUID = 1001L;

	public LoadingFieldConnector() {
	}
	
	/**
	 * @see com.ixnovia.plaant.FieldConnector#getId()
	 */
	public String getId() {
		return "loading";
	}
	
	/**
	 * @see com.ixnovia.plaant.FieldConnector#getProperty(java.lang.Object)
	 */
	public Object getProperty(Object key) {
		// No properties are stored, so every key yields null.
		return null;
	}
	
	/**
	 * @see com.ixnovia.plaant.FieldConnector#getValue()
	 */
	public Object getValue() {
		return "Loading...";
	}
	
	/**
	 * @see com.ixnovia.plaant.FieldConnector#putProperty(java.lang.Object, java.lang.Object)
	 */
	public void putProperty(Object key, Object value) {
	}
	
	/**
	 * @see com.ixnovia.plaant.FieldConnector#setId(java.lang.String)
	 */
	public void setId(String id) {
	}
	
	/**
	 * @see com.ixnovia.plaant.FieldConnector#setValue(java.lang.Object)
	 */
	public void setValue(Object value) {
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void addFieldConnectorChangeListener(
			FieldConnectorChangeListener listener) {
	}

	public void removeFieldConnectorChangeListener(
			FieldConnectorChangeListener listener) {
	}
}
