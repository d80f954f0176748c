/*
 * Holds the details of a form data change: the affected field id, its record connector, and
 * whether a value or the field itself changed. The constructor always sets state, so the
 * CHANGE_FIELD default is always replaced by the argument.
 */
package com.ixnovia.plaant.ui.table;

import com.ixnovia.plaant.RecordConnector;

public class FormDataChangedEvent {
	/**
	 * The two kinds of change a state value can carry.
	 */
	public static final byte CHANGE_VALUE = 0;
	public static final byte CHANGE_FIELD = 1;
	
	protected byte state = CHANGE_FIELD;
	protected RecordConnector connector;
	protected String fieldId;
	
	public FormDataChangedEvent(String fieldId, RecordConnector connector, byte state){
		this.state = state;
		this.connector = connector;
		this.fieldId = fieldId;
	}
	
	public RecordConnector getConnector(){
		return connector;
	}
	
	public String getFieldId(){
		return fieldId;
	}
	
	public byte getState(){
		return state;
	}

}
