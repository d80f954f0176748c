package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * Interface with methods from <code>RadioButtonsBox</code> definition used by
 * loader for initialization of object implemented from
 * <code>RadioButtonsBox</code>.
 */
public interface RadioButtonsBoxSetter
	extends DbFieldComponentSetter
{
	// Set
    /**
     * Set number of rows.
     *
     * @param addRows number of rows
     */
    public void setRows(int addRows);

    /**
     * Set number of columns. Each element of representation file has uniquely
     * identified id and internal string. The list consist of values of these
     * elements.
     * <p>
     * Note: Some components, such as <code>ImageBox</code> extends this class
     * and the columns has no sense for them so these ones always use value 0
     * for this field.
     * <p>
     * This field should be used only for radioButton representation.
     *
     * @param addColumns number of columns
     */
    public void setColumns(int addColumns);

    /**
     * Set uniquely identifies specific representation of list. There are
     * appropriate list representation files there.
     * <p>
     * Each element of representation file has uniquely identified id and
     * internal string. The list consist of values of these elements.
     *
     * @param addListName list representation
     */
    public void setListName(String addListName);

    /**
     * Flag that this component is referenced.
     * @param addReferenced true if this component is bound to a reference
     *                      button.
     */
    public void setReferenced(boolean addReferenced);
}
