package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * Interface with methods from <code>SelectBox</code> definition used by loader
 * for initialization of object implemented from <code>SelectBox</code>.
 */
public interface SelectBoxSetter
		extends DbFieldComponentSetter
{
	// Set

	/**
	 * Set select box type.
	 *
	 * @param addSelectBoxType select box type.
	 */
	public void setSelectBoxType(SelectBoxType addSelectBoxType);

	/**
	 * Set multiselection flag for list select box. Multiselection is allowed
	 * in list type select box and when edit flag is false. In case when type
	 * of select box is not set to list this flag has no sense.
	 */
	public void setMultiselectionEnabled(
			boolean selectionMultiselectionEnabled);

	/**
	 * Set editing flag for combo type select box. Editing is allowed in combo
	 * type select box and when multiselection is false. In case when type of
	 * select box is not set to combo this flag has no sense.
	 */
	public void setEditable(boolean selectBoxEditable);

	/**
	 * Set uniquely identifies specific representation of list. There are
	 * appropriate list representation files there.
	 * <p>
	 * Each element of representation file has uniquely identified id and
	 * internal string. The list consist of values of these elements.
	 *
	 * @param addListName uniquely identifies specific representation of list.
	 */
	public void setListName(String addListName);

	/**
	 * Set number of rows to display for list type select box.
	 *
	 * @param rows number of rows to display for list type select box.
	 */
	public void setRows(int rows) ;

	/**
	 * Flag that this component is referenced.
	 * @param addReferenced true if this component is bound to a reference
	 *                      button.
	 */
	public void setReferenced(boolean addReferenced);
}
