/*
 * Setter for ReferenceButtonImpl items that adds one setter, for the referenced desk id, on top of
 * the base setter class.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.ReferencedButtonSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class ReferenceButtonSetterImpl  extends AbstractDbFieldComponentSetter implements ReferencedButtonSetter {


	protected ReferenceButtonImpl impl;
	/**
	 * Constructor for setter
	 * 
	 * @param abstVisualitem ReferenceButton instance
	 */
	public ReferenceButtonSetterImpl(AbstractVisualItem abstVisualitem) {
		super(abstVisualitem);
		impl = (ReferenceButtonImpl) abstVisualitem;
	}
	
	public void setReferencedDeskId(String referencedDeskId) {
		// Passes the id straight to the item without checks, so null or empty values are stored as
		// given.
		impl.setReferencedDeskId(referencedDeskId);
	}
}
