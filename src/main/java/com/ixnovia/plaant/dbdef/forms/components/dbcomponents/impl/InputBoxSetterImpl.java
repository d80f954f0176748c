package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBoxSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBoxType;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

/**
 * This class is setter for an inputbox.
 *
 */
public class InputBoxSetterImpl extends AbstractDbFieldComponentSetter implements InputBoxSetter {


	protected InputBoxImpl impl;
	
	/**
	 * Constructor
	 *
	 * @param abstVisualitem InputBox instance
	 */
	public InputBoxSetterImpl(AbstractVisualItem abstVisualitem) {
		super(abstVisualitem);
		// Only an InputBoxImpl can be passed. Any other item throws ClassCastException here.
		impl = (InputBoxImpl) abstVisualitem;
	}

	
	
	/**
	 * Set the <code>type</code> of this component.
	 * 
	 * @param type
	 */
	public void setInputBoxType(InputBoxType type) {
		impl.setInputBoxType(type);
	}
	
	/**
	 * Set the number of rows the box should be resized to.
	 * 
	 * @param rows
	 */
	public void setRows(int rows) {
		// This stores the value without checks. A value of zero or below is kept, but the
		// serializer will not write it.
		impl.setRows(rows);
	}


	public void setReferenced(boolean ref) {
		impl.setReferenced(ref);
	}

}
