package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.DbFieldRepresentation;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.forms.FormComponent;

/**
 * <p>
 * This is top interface for all form components connected to some definition
 * of database table field or constant. It is used for storing properties
 * defined in XML form configuration file.
 * </p>
 */
public interface DbFieldComponent
	extends FormComponent
{
    /**
     * Get unique id of database table field descriptor.
     *
     * @return unique id of database table field descriptor.
     */
    public String getDbFieldId();

    /**
     * Get component label object.
     *
     * @return component label object.
     */
    public DbFieldComponentLabel getComponentLabel();

    /**
     * Get localized HTML help for this Component. This component needs to be
     * cloned before calling this method.
     *
     * @return human localized help
     */
    public String getLocalizedFieldHelp();

    /**
     * Test basic access at user or role policies with this component
     *
     * @return positive when basic access enabled
     */
    public boolean hasBasicAccess();

    /**
     * Test editing access at user or role policies with this component
     *
     * @return positive when editing access enabled
     */
    public boolean hasEditAccess();

    /**
     * Get DB field type.
     *
     * @return DB field type.
     */
    public DbFieldType getFieldType();

    /**
     * Get predefined representation of field. Created by inheriting classes.
     *
     * @return representation of field
     */
    public DbFieldRepresentation getFieldPredefinedRepresentation();

    /**
     * Note: This field will be never used because list representation is always
     * contained within each appropriate representation file. If <code>
     * null</code> not set for this field it is recommended to set its value
     * same as the the value of <code>getListName</code> method.
     * <p>
     * Belongs only to database table fields used only for predefined list
     * representations; must be <code>null</code> otherwise.
     *
     * @return if this Component belongs to list field it returns name of this
     *         list list representation type
     */
    public String getPredefinedListName();

    /**
     * Get internal format pattern for this Component. This pattern is used by
     * the appropriate formatter for formatting internal String data.
     * <p>
     * The pattern must be in the format understandable for formatter. If null
     * no formatting will proceed for this component.
     *
     * @return internal format pattern.
     */
    public String getFormatPattern();

    /**
     * Get GUI format pattern for this Component. This pattern is used by
     * appropriate formatter for formatting Swing or Web data.
     * <p>
     * The pattern must be in the format understandable for formatter. If null
     * equals to internal format.
     *
     * @return GUI format pattern
     */
    public String getFormatPatternForInput();

    /**
     * Get precision. Fpr String data types is maximal length.
     *
     * @return maximal number of digits in this field.
     */
    public int getPrecision();

    /**
     * Get scale - the number of digits after the decimal separator.
     *
     * @return maximal number of decimals.
     */
    public int getScale();

    /**
     * Get high boundary of range of values allowed for this Component field.
     * Null means, that no high boudary is recognized.
     *
     * @return high boundary of range of values allowed for this Component
     *         field.
     */
    public String getHigh();

    /**
     * Get maximal size of field. It is used e.g. for tables. Only byte,
     * document, real, decimal and smallmoney numbers will override this with
     * non-natural value.
     *
     * @return maximal size of this field.
     */
    public int getMaxSize();

    /**
     * Get low boundary of range of values allowed for this Component field.
     * Null means, that no low boudary is recognized.
     *
     * @return low boundary of range of values allowed for this Component field.
     */
    public String getLow();

    /**
     * Test not null flag of this constants definition.
     * <p>
     * Constant fields has this flag set true.
     *
     * @return true when null value not allowed here.
     */
    public boolean isNotNull();

    /**
     * Perform check against minimum and maximum bounds inserted by user for
     * this field.
     *
     * @return true when range check enabled
     */
    public boolean isRangeCheckEnabled();

    /**
     * Determine if this component is computed.
     *
     * @return true when component is computed
     */
    public boolean isComputed();

    /**
     * Test the flag which says that the component should be changed immediately
     * when modifying by the user.
     *
     * @return true if value transmitting is enabled
     */
    public boolean isSubmitOnChange();

    /**
     * Get table value renderer class (implements interface TableValueRenderer).
     * This class is defined for example in table constant. It receives field
     * values and returns its codes. If null table value rendering is disabled.
     *
     * @return table value renderer class
     */
    public Class getTableValueRendererClass();

    /**
     * Get DB fields finder for this model.
     *
     * @return DB fields finder
     */
    public DbFieldFinder getDbFieldFinder();
}
