/*
 * Forwards a table's referenced desk id and row count to a TableImpl, which the constructor keeps
 * through a cast that fails with ClassCastException for any other item type.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.TableSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class TableSetterImpl extends AbstractDbFieldComponentSetter implements TableSetter {

    protected TableImpl impl;

    public TableSetterImpl(AbstractVisualItem abstVisualitem) {
    	super(abstVisualitem);
        this.impl = (TableImpl) abstVisualitem;
    }

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.components.dbcomponents.TableSetter#setReferencedDeskId(java.lang.String)
	 */
	public void setReferencedDeskId(String sid) {
		this.impl.setReferencedDeskId(sid);
	}

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.components.dbcomponents.TableSetter#setRows(int)
	 */
	public void setRows(int r) {
		// There is no range check here; the table serializer drops a row count of zero or less.
		this.impl.setRows(r);
	}

}
