/*
 * Setter for rows with no members of its own. It exposes only the inherited container setters.
 */
package com.ixnovia.plaant.dbdef.forms.containers.impl;

import com.ixnovia.plaant.dbdef.forms.containers.RowSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class RowSetterImpl extends AbstractContainerSetter implements RowSetter {

	public RowSetterImpl(AbstractVisualItem abstVisualItem) {
		super(abstVisualItem);
	}

}
