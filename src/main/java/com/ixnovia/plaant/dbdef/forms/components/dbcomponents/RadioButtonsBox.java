package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * <p>
 * Definition of list component. It uses lists from external files.
 * </p>
 */
public interface RadioButtonsBox
	extends DbFieldComponent
{
    /**
     * Get number of rows.
     *
     * @return number of rows
     */
    public int getRows();

    /**
     * Get number of columns. Each element of representation file has uniquely
     * identified id and internal string. The list consist of values of these
     * elements.
     * <p>
     * Note: Some components, such as <code>ImageBox</code> extends this class
     * and the columns has no sense for them so these ones always use value 0
     * for this field.
     * <p>
     * This field should be used only for radioButton representation.
     * @return number of columns
     */
    public int getColumns();

    /**
     * Get uniquely identifies specific representation of list. There are
     * appropriate list representation files there.
     * <p>
     * Each element of representation file has uniquely identified id and
     * internal string. The list consist of values of these elements.
     *
     * @return uniquely identifies specific representation of list.
     */
    public String getListName();

    /**
     * Test if this component is tied to a reference button.
     */
    public boolean isReferenced();
}
