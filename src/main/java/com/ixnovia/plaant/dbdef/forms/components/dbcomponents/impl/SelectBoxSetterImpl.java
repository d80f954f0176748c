/*
 * Forwards each SelectBox property write to the wrapped SelectBoxImpl, and passes the same item to
 * the superclass for the shared properties. Calls only change the component in memory.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBoxSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBoxType;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class SelectBoxSetterImpl extends AbstractDbFieldComponentSetter implements SelectBoxSetter {
	  
  protected SelectBoxImpl impl;
  
  public SelectBoxSetterImpl(AbstractVisualItem abstVisualitem) {
    super(abstVisualitem);
    // The cast needs the concrete SelectBoxImpl; another SelectBox implementation makes the
    // constructor throw ClassCastException.
    impl = (SelectBoxImpl) abstVisualitem;
  }
	
  
	public void setSelectBoxType(SelectBoxType btype) {
		impl.setSelectBoxType(btype);
	}

	public void setMultiselectionEnabled(boolean bool) {
		impl.setMultiselectionEnabled(bool);
	}

	public void setEditable(boolean flag) {
		impl.setEditable(flag);
	}

	public void setListName(String lname) {
		impl.setListName(lname);
	}

	public void setRows(int rows) {
		impl.setRows(rows);
	}

	public void setReferenced(boolean bool) {
		impl.setReferenced(bool);
	}

}
