package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.DbFieldRepresentation;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.forms.FormComponentSetter;

/**
 * Interface with methods from <code>DbFieldComponent</code> definition used by
 * loader for initialization of object implemented from
 * <code>DbFieldComponent</code>.
 */
public interface DbFieldComponentSetter
		extends FormComponentSetter
{
	// Methods

	/**
	 * Set unique id of database table field descriptor.
	 *
	 * @param addDbFieldId unique id of database table field descriptor.
	 */
	void setFieldId(String addDbFieldId);

	/**
	 * Set localized HTML help for this Component. This component needs to be
	 * cloned before calling this method.
	 *
	 * @param newHelp new localized HTML help.
	 */
	void setFieldHumanHelp(String newHelp);

	/**
	 * Enable or disable basic access for this component
	 *
	 * @param basicAccess positive for enable
	 */
	void setBasicAccess(boolean basicAccess);

	/**
	 * Enable or disable editing access for this component
	 *
	 * @param editAccess positive for enable
	 */
	void setEditAccess(boolean editAccess);

	/**
	 * Set DB field type.
	 *
	 * @param newDbFieldType new DB field type.
	 */
	void setDbFieldType(DbFieldType newDbFieldType);

	/**
	 * Set predefined representation of field. Created by inheriting classes.
	 *
	 * @param newPredefinedRepresentation new field representation.
	 */
	void setFieldPredefinedRepresentation(DbFieldRepresentation newPredefinedRepresentation);

	/**
	 * Set internal format pattern for this Component. This pattern is used by
	 * the appropriate formatter for formatting internal String data.
	 * <p>
	 * The pattern must be in the format understandable for formatter. If null
	 * no formatting will proceed for this component.
	 *
	 * @param newFormatPattern new internal format pattern.
	 */
	void setFormatPattern(String newFormatPattern);

	/**
	 * Set GUI format pattern for this Component. This pattern is used by
	 * appropriate formatter for formatting Swing or Web data.
	 * <p>
	 * The pattern must be in the format understandable for formatter. If null
	 * equals to internal format.
	 *
	 * @param newGuiPattern new GUI format pattern
	 */
	void setFormatPatternForInput(String newGuiPattern);

	/**
	 * Set DB fields finder for this model.
	 *
	 * @param finder new DB fields finder
	 */
	void setDbFieldFinder(DbFieldFinder finder);

	/**
	 * Set component label object.
	 *
	 * @param newComponentLabel component label object.
	 */
	void setComponentLabel(DbFieldComponentLabel newComponentLabel);
}
