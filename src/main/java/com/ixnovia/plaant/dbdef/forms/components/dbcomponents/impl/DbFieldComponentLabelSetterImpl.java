/*
 * Lets outside code change a DbFieldComponentLabelImpl through the setter interface by forwarding
 * each call to the wrapped label, including the finder and root container references that
 * initialize would otherwise supply.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabelPlaceType;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabelSetter;

public class DbFieldComponentLabelSetterImpl 
  implements DbFieldComponentLabelSetter{

	protected DbFieldComponentLabelImpl impl;

	/**
	 * Changes go to this instance, not to a copy.
	 */
	public DbFieldComponentLabelSetterImpl(DbFieldComponentLabelImpl impl){
		this.impl = impl;
	}
	
	public void setTitleFromFieldEnabled(boolean flag) {
		impl.setTitleFromFieldEnabled(flag);
	}
	public void setPlaceType(DbFieldComponentLabelPlaceType type) {
		impl.setPlaceType(type);
	}
	public void setTitleKey(String titleKey) {
		impl.setTitleKey(titleKey);
	}
	public void setLocalizedTitle(String localizedTitle) {
		impl.setLocalizedTitle(localizedTitle);
	}

	public void setLocalizedDbFieldHumanName(String localizedDbFieldHumanName) {
		impl.setLocalizedDbFieldHumanName(localizedDbFieldHumanName);
	}

	public void setColonEnabled(boolean colonEnabled) {
		impl.setColonEnabled(colonEnabled);
	}

	public void setColorString(String colString) {
		impl.setColorString(colString);
	}

	/**
	 * These two restore the transient references, for example on a label read back from serialized
	 * form, before getLocalizedClone needs them for a from-field title.
	 */
	public void setDbFieldFinder(DbFieldFinder data){
		impl.setDbFieldFinder(data);
	}
	public void setRootContainer(FormContainer form){
		impl.setRootContainer(form);
	}
	
	
}
