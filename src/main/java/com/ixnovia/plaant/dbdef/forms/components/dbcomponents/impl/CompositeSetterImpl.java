/*
 * Passes setter calls for the referenced desk id and the form name straight to the wrapped
 * CompositeFormImpl, so changes take effect on that instance.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CompositeFormSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class CompositeSetterImpl 
 extends AbstractDbFieldComponentSetter
 implements CompositeFormSetter {

	protected CompositeFormImpl composite;
	public CompositeSetterImpl(AbstractVisualItem abstVisualitem) {
		super(abstVisualitem);
		// Throws ClassCastException if the item is not a CompositeFormImpl.
		composite = (CompositeFormImpl) abstVisualitem;
	}

	public void setReferencedDeskId(String refDeskId) {
		composite.setReferencedDeskId(refDeskId);
	}
	public void setFormName(String fname) {
		composite.setFormName(fname);
	}
}
