/*
 * Gives outside code write access to a CheckboxListImpl by passing each setter call straight
 * through to the wrapped component.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckboxListSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class CheckboxListSetterImpl 
 extends AbstractDbFieldComponentSetter
 implements CheckboxListSetter{

	protected CheckboxListImpl impl;
	public CheckboxListSetterImpl(AbstractVisualItem abstVisualitem) {
		super(abstVisualitem);
		// The cast throws ClassCastException when the item is not a CheckboxListImpl.
		impl = (CheckboxListImpl) abstVisualitem;
	}

	public void setRows(int rows) {
		impl.setRows(rows);
	}
	public void setColumns(int rows) {
		impl.setColumns(rows);
	}
	public void setListName(String listname) {
		impl.setListName(listname);
	}
	public void setReferenced(boolean flag) {
	    impl.setReferenced(flag);
	          
	}
}
