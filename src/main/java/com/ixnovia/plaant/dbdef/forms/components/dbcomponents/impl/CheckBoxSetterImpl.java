/*
 * Setter for check boxes that adds the referenced flag; setReferenced casts the wrapped component
 * to CheckBoxImpl and fails on any other type.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckBoxSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class CheckBoxSetterImpl extends AbstractDbFieldComponentSetter implements CheckBoxSetter {

	
	public CheckBoxSetterImpl(
			AbstractVisualItem abstVisualitem) {
		super(abstVisualitem);
		 
	}

	public void setReferenced(boolean flag) {
		((CheckBoxImpl)this.dbFieldComp).setReferenced(flag);
	}
}
