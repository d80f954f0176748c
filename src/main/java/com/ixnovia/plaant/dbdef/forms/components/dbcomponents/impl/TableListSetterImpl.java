/*
 * Passes list settings to a TableListImpl. The constructor hands the item to the parent setter and
 * keeps it cast to TableListImpl, and each setter forwards its argument unchanged with no checks
 * of its own.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.TableListSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class TableListSetterImpl extends AbstractDbFieldComponentSetter implements TableListSetter {

	protected TableListImpl impl;

	public TableListSetterImpl(AbstractVisualItem abstVisualitem) {
		super(abstVisualitem);
		// The cast throws ClassCastException when the item is not a TableListImpl, so this setter
		// must be built for that type.
		this.impl = (TableListImpl) abstVisualitem;
	}

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.components.dbcomponents.TableListSetter#setReferencedDeskId(java.lang.String)
	 */
	public void setReferencedDeskId(String refId) {
		this.impl.setReferencedDeskId(refId);
	}

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.components.dbcomponents.TableListSetter#setListField(java.lang.String)
	 */
	public void setListField(String lField) {
		this.impl.setListField(lField);
	}

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.components.dbcomponents.TableListSetter#setListName(java.lang.String)
	 */
	public void setListName(String listName) {
		this.impl.setListName(listName);
	}
}
