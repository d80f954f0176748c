/*
 * Adds two repeated-table settings, the referenced desk id and the form name, on top of the
 * field-component setters inherited from AbstractDbFieldComponentSetter.
 */
package com.ixnovia.plaant.dbdef.forms.impl;

import com.ixnovia.plaant.dbdef.forms.RepeatedTableSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.AbstractDbFieldComponentSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.RepeatedTableImpl;

public class RepeatedTableSetterImpl extends AbstractDbFieldComponentSetter implements RepeatedTableSetter{

	/**
	 * The same table passed to super, kept with its concrete type for the table-specific setters.
	 */
	protected RepeatedTableImpl rep;
	public RepeatedTableSetterImpl(RepeatedTableImpl table){
		super(table);
		this.rep=table;
	}
	public void setReferencedDeskId(String refDeskId) {
		rep.setReferencedDeskId( refDeskId);
	}

	public void setFormName(String fname) {
		rep.setFormName( fname);
	}

}
