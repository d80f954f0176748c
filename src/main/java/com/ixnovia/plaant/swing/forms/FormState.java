/*
 * A fixed set of form states, each pairing a numeric id with a short text. The constructor is
 * private, so only the three constants below exist and states can be compared by identity.
 */
package com.ixnovia.plaant.swing.forms;

/**
 * Preddefinovany zoznam stavov v ktorych sa moze nachadzat formular 
 */
public class FormState {
	private int stateId;
	private String stateString;
	private FormState(int id, String desc) {
		stateId = id;
		stateString = desc;
	}
	public int getStateId() {
		return stateId;
	}
	public String getStateString() {
		return stateString;
	}  
	/**
	 * The ids run from 0 to 2 in declaration order: online edit is 0, offline edit is 1 and
	 * preview is 2.
	 */
	public static final int ON_LINE_EDIT_ID = 0;
	public static final String ON_LINE_EDIT_DESC = "online";
	public static final FormState ON_LINE_EDIT 
			= new FormState(ON_LINE_EDIT_ID,ON_LINE_EDIT_DESC);
	
	
	public static final int OFF_LINE_EDIT_ID = 1;
	public static final String OFF_LINE_EDIT_DESC = "offline";
	public static final FormState OFF_LINE_EDIT 
			= new FormState(OFF_LINE_EDIT_ID,OFF_LINE_EDIT_DESC);

	

	public static final int PREVIEW_ID = 2;
	public static final String PREVIEW_DESC = "preview";
	public static final FormState PREVIEW 
			= new FormState(PREVIEW_ID, PREVIEW_DESC);
}
