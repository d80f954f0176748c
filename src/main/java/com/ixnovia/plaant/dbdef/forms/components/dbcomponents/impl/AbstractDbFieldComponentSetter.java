/*
 * Setter facade for an AbstractDbFieldComponent whose constructor casts the wrapped item, so any
 * other type fails with ClassCastException. Every method hands its argument straight to the
 * matching setter on the component. setEditAccess maps to setHasEditAccess, where true grants
 * editing.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.DbFieldRepresentation;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabel;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentSetter;
import com.ixnovia.plaant.dbdef.forms.components.impl.AbstractFormComponentSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public abstract class AbstractDbFieldComponentSetter extends
		AbstractFormComponentSetter implements DbFieldComponentSetter {

	protected AbstractDbFieldComponent dbFieldComp;

	public AbstractDbFieldComponentSetter(AbstractVisualItem abstVisualitem) {
		super(abstVisualitem);
		dbFieldComp = (AbstractDbFieldComponent)abstVisualitem;
	}

	public void setFieldId(String fieldId) {
		dbFieldComp.setDbFieldId(fieldId);
	}
	
	public void setFieldHumanHelp(String humanHelp) {
			dbFieldComp.setFieldHelp(humanHelp);
	}

	public void setBasicAccess(boolean basicAccess) {
		dbFieldComp.setBasicAccess(basicAccess);
	}

	public void setEditAccess(boolean editaccess) {
		dbFieldComp.setHasEditAccess(editaccess);
	}

	public void setDbFieldType(DbFieldType type) {
		dbFieldComp.setFieldType(type);
	}

	public void setFormatPattern(String formatPattern) {
		dbFieldComp.setFormatPattern(formatPattern);
	}

	public void setFormatPatternForInput(String formatPatternForInput) {
		dbFieldComp.setFormatPatternForInput(formatPatternForInput);
	}

	public void setDbFieldFinder(DbFieldFinder browserData) {
		dbFieldComp.setDbFieldFinder(browserData);
	}
	public void setFieldPredefinedRepresentation(DbFieldRepresentation repre) {
		dbFieldComp.setFieldPredefinedRepresentation(repre);
	}
	/**
	 * Reaches the component's protected label setter, visible here through the shared package,
	 * which also binds the label to the component's root container and finder.
	 */
	public void setComponentLabel(DbFieldComponentLabel label) {
		dbFieldComp.setComponentLabel(label);
		
	}
}
