/*
 * Setter for PasswordBoxImpl items; it adds no setters beyond those of the base setter class.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.PasswordBoxSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class PasswordBoxSetterImpl	extends AbstractDbFieldComponentSetter implements PasswordBoxSetter {

	protected PasswordBoxImpl impl;
	/**
	 * Constructor
	 *
	 * @param abstVisualitem PasswordBox instance
	 */
	public PasswordBoxSetterImpl(AbstractVisualItem abstVisualitem) {
		super(abstVisualitem);
		// An item of any other type fails here with ClassCastException.
		impl = (PasswordBoxImpl) abstVisualitem;
	}

}
