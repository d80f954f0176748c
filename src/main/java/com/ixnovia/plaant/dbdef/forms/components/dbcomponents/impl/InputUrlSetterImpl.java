/*
 * Setter for InputUrlImpl items that adds no setters of its own beyond the base setter class.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputUrlSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class InputUrlSetterImpl	extends AbstractDbFieldComponentSetter implements InputUrlSetter {

	protected InputUrlImpl impl;
	/**
	 * Constructor
	 * 
	 * @param abstVisualitem InputUrl instance
	 */
	public InputUrlSetterImpl(AbstractVisualItem abstVisualitem) {
		super(abstVisualitem);
		// An item that is not an InputUrlImpl fails here with ClassCastException.
		impl = (InputUrlImpl) abstVisualitem;
	}

}
