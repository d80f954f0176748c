/*
 * Setter for binary content components that adds nothing to the common setters; the base
 * constructor rejects other component types.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.BinaryContentComponentSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class BinaryContentComponentSetterImpl extends AbstractDbFieldComponentSetter implements BinaryContentComponentSetter {
	public BinaryContentComponentSetterImpl(
			AbstractVisualItem abstVisualitem) {
		super(abstVisualitem);
	}
}
