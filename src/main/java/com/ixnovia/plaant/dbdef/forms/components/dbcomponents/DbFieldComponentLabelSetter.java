package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;

/**
 * Write-side counterpart of DbFieldComponentLabel, e.g. setPlaceType fills what getPlaceType
 * returns. It extends neither that interface nor Serializable, so an implementation meant to be
 * serialized must also implement DbFieldComponentLabel. Initialization from XML and localized
 * cloning are not part of this interface.
 */
public interface DbFieldComponentLabelSetter
{
	/**
	 * Set flag allowing using of title from binded database field descriptor.
	 *
	 * @param enabled general title flag
	 */
	void setTitleFromFieldEnabled(boolean enabled);

	/**
	 * Set type of label place.
	 *
	 * @param placeType label place.
	 */
	void setPlaceType(DbFieldComponentLabelPlaceType placeType);

	/**
	 * Set keyword locale resolver resolve. To use in case that isLabelTitle()
	 * returns <code>false</code>. Keywords are stored in specfific files.
	 *
	 * @param titleKey Keyword locale resolver resolve.
	 */
	void setTitleKey(String titleKey);

	/**
	 * Set localized title of this Component. This component needs to be cloned
	 * before calling this method.
	 *
	 * @param title localized title
	 */
	void setLocalizedTitle(String title);

	/**
	 * Set localized human name of field contained in label.
	 *
	 * @param fieldHumanName localized human name of field.
	 */
	void setLocalizedDbFieldHumanName(String fieldHumanName);

	/**
	 * Set flag allowing to place two colons in the label - one colon between
	 * title and field name and second right after field name.
	 *
	 * @param colonEnabled colon flag
	 */
	void setColonEnabled(boolean colonEnabled);

	/**
	 * Set form item label color as string. This attribute cannot be available
	 * at properties of described component in order not to break compatibility,
	 * but it's worth being available for Swing of Web.
	 *
	 * @param colorString form item label color as string
	 */
	void setColorString(String colorString);

	/**
	 * Set DB fields finder for this model.
	 *
	 * @param finder new DB fields finder
	 */
	void setDbFieldFinder(DbFieldFinder finder);

	/**
	 * Set root container for this model. Root container is here needed by
	 * references of desk and table.
	 *
	 * @param rootContainer new root container
	 */
	void setRootContainer(FormContainer rootContainer);	
}
