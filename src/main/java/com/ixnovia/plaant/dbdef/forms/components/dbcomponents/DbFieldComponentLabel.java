package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.InitializeException;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

/**
 * This class contains information about an element label used by a component
 * tied to a database field.
 */
public interface DbFieldComponentLabel
		extends Serializable
{
	/**
	 * Test flag that allows to use general title for a component label.
	 *
	 * @return true when general title is enabled
	 */
	boolean isTitleFromFieldEnabled();

	/**
	 * Get type of label placement
	 *
	 * @return type of label placement
	 */
	DbFieldComponentLabelPlaceType getPlaceType();

	/**
	 * Get keyword locale resolver resolve. To use in case that isLabelTitle()
	 * returns <code>false</code>. Keywords are stored in specfific files.
	 *
	 * @return Keyword locale resolver resolve.
	 */
	String getTitleKey();

	/**
	 * Get human binded region title. This component needs to be cloned before
	 * calling this method.
	 *
	 * @return human binded region title.
	 */
	String getLocalizedTitle();

	/**
	 * Get human name of dbField shown in a label. This component needs to be
	 * cloned before calling this method.
	 *
	 * @return human name of dbField shown in a label.
	 */
	String getLocalizedDbFieldHumanName();

	/**
	 * Test flag that includes a colon in a component's label.
	 *
	 * @return true when colon is enabled
	 */
	boolean isColonEnabled();

	/**
	 * Get form item label color as string. This attribute cannot be available
	 * at properties of described component in order not to break compatibility,
	 * but it's worth being available for Swing of Web.
	 *
	 * @return form item label color as string
	 */
	String getColorString();

	/**
	 * Initialize from DOM representation.
	 *
	 * @param element       W3C element model to initialize from
	 * @param rootContainer root container of corresponding component
	 * @param dbFieldFinder use this dbfield finder
	 * @throws InitializeException in case of initialization was not successful.
	 */
	void initialize(Element element, FormContainer rootContainer, DbFieldFinder
			dbFieldFinder)
			throws InitializeException;

	/**
	 * Get new label copy localized by given locales.
	 *
	 * @param parentComponent parent component of label
	 * @param bundle          bundle for titles localization
	 * @param locale          locale for numerical localization
	 * @return localized copy of this component label
	 */
	DbFieldComponentLabel getLocalizedClone(
			String parentComponent,
			ResourceBundle bundle,
			Locale locale);

	/**
	 * Get DB fields finder for this model.
	 *
	 * @return DB fields finder
	 */
	DbFieldFinder getDbFieldFinder();
	
	/**
	 * Get root container of this model.
	 *
	 * @return root container
	 */
	FormContainer getRootContainer();	
}
