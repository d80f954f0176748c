/*
 * Setter for a RepeatedTable, adding the referenced desk id and the form name to the inherited
 * DbFieldComponentSetter methods.
 */
package com.ixnovia.plaant.dbdef.forms;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentSetter;

public interface RepeatedTableSetter extends DbFieldComponentSetter {

    void setReferencedDeskId(String referencedDeskId);

    void setFormName(String formName);

}
