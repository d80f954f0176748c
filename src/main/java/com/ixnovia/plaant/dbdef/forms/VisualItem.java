package com.ixnovia.plaant.dbdef.forms;

import com.ixnovia.plaant.dbdef.DbFieldFinder;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

/**
 * <p>
 * <code>VisualItem</code> is a model for all visual objects.
 * </p>
 * <p>
 * Definitely it has horizontal and vertical alignment, root container and
 * finder for DB fields.
 * </p>
 * <p>
 * Each sub-classes has to implement their own methods to initialize from XML
 * element as well as the methods to clone properly.
 * </p>
 */
public interface VisualItem
		extends Serializable, Cloneable
{
	/**
	 * Get horizontal alignment of this model.
	 *
	 * @return horizontal alignment
	 */
	HorizontalAlignment getHorizontalAlignment();

	/**
	 * Get vertical alignment of this model.
	 *
	 * @return vertical alignment
	 */
	VerticalAlignment getVerticalAlignment();

	/**
	 * Initialize this model from given XML representation.
	 *
	 * @param item          XML representation.
	 * @param rootContainer root container of given model
	 * @param dbFinder      object for searching DB fields by given names
	 * @throws InitializeException when some value missing in given XML
	 *                             representation
	 */
	void initialize(Element item, FormContainer rootContainer, DbFieldFinder dbFinder)
			throws InitializeException;

	/**
	 * Do some post-initialization actions.
	 */
	void postInitialize();

	/**
	 * Get localized copy of this model.
	 *
	 * @param bundle bundle for titles localization
	 * @param locale locale for numerical localization
	 * @return localized clone
	 */
	VisualItem getLocalizedClone(ResourceBundle bundle, Locale locale);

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

	/**
	 * Copy properties from an other visual item.
	 *
	 * @param another another item containing properties for this one
	 */
	void copyAttributesFromItem(VisualItem another);

	/**
	 * Use the visitor pattern on this model.
	 *
	 * @param visitor Interface for document tree's nodes visitors.
	 * @param data    optional parent data
	 * @throws Exception in case of wrong call
	 */
	void accept(FormModelVisitor visitor, Object data) throws Exception;

	/**
	 * Call this method before a deep visitation within the given model. At a
	 * container level, it visits its components.
	 *
	 * @param visitor Interface for document tree's nodes visitors.
	 * @param data    optional parent data
	 * @throws Exception in case of wrong call
	 */
	void acceptChildren(FormModelVisitor visitor, Object data)
			throws Exception;

	/**
	 * Clones this model.
	 *
	 * @return a deep clone of this instance
	 * @throws CloneNotSupportedException If this implementation does not support this
	 *                                    operation.
	 */
	Object clone() throws CloneNotSupportedException;
}
