/*
 * Setter for SelectDate that only inherits the shared property setters, since the component has no
 * properties of its own.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectDateSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class SelectDateSetterImpl extends AbstractDbFieldComponentSetter implements SelectDateSetter {

	public SelectDateSetterImpl(AbstractVisualItem abstVisualitem) {
		super(abstVisualitem);
	}

}
