package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RadioButtonsBoxSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class RadioButtonsBoxSetterImpl  extends AbstractDbFieldComponentSetter implements RadioButtonsBoxSetter {


	protected RadioButtonsBoxImpl impl;
	/**
	 * Constructor
	 * 
	 * @param abstVisualitem RadioButtonsBox instance
	 */
	public RadioButtonsBoxSetterImpl(AbstractVisualItem abstVisualitem) {
		super(abstVisualitem);
		// Only a RadioButtonsBoxImpl can be passed. Any other item throws ClassCastException.
		impl = (RadioButtonsBoxImpl) abstVisualitem;
	}
	
	/**
	 * Set the number of rows of this component.
	 * 
	 * @param rows
	 */
	public void setRows(int rows) {
		impl.setRows(rows);
	}

	/**
	 * Set the number of columns of this component.
	 * 
	 * @param rows the number of columns
	 */
	public void setColumns(int rows) {
		// The argument is stored as the column count.
		impl.setColumns(rows);
	}
	
	/**
	 * Set the list name of this component.
	 * 
	 * @param listname
	 */
	public void setListName(String listname) {
		// postInitialize may later replace this with the list name of the backing DbField.
		impl.setListName(listname);
	}
	
	public void setReferenced(boolean flag) {
		impl.setReferenced(flag);
	}
}
