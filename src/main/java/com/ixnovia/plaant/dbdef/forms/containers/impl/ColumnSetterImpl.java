/*
 * Setter for columns that adds nothing beyond what AbstractContainerSetter already provides.
 */
package com.ixnovia.plaant.dbdef.forms.containers.impl;

import com.ixnovia.plaant.dbdef.forms.containers.ColumnSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class ColumnSetterImpl  extends AbstractContainerSetter implements ColumnSetter {

	public ColumnSetterImpl(AbstractVisualItem abstVisualItem) {
		super(abstVisualItem);
	}

}
