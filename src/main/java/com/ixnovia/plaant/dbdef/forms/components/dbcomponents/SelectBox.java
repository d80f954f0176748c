package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * Definition of selection box component. Optional editing box exists in this
 * component. Multiple selections allowed when text editing disabled.
 */
public interface SelectBox
	extends DbFieldComponent
{
    /**
     * Get select box type.
     *
     * @return select box type.
     */
    public SelectBoxType getSelectBoxType();

    /**
     * Test multiselection flag for list select box. Multiselection is allowed
     * in list type select box and when edit flag is false. In case when type
     * of select box is not set to list this flag has no sense.
     *
     * @return true when multiple selection is enabled for list type select box.
     */
    public boolean isMultiselectionEnabled();

    /**
     * Test editing flag for combo type select box. Editing is allowed in combo
     * type select box and when multiselection is false. In case when type of
     * select box is not set to combo this flag has no sense.
     *
     * @return true when edit enabled for combo type select box.
     */
    public boolean isEditable();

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
     * Get number of rows to display for list type select box.
     *
     * @return number of rows to display for list type select box.
     */
    public int getRows();

    /**
     * Test if this component is tied to a reference button.
     */
    public boolean isReferenced();
}
