/*
 * Setter-side marker for columns, adding nothing to the container setter contract.
 */
package com.ixnovia.plaant.dbdef.forms.containers;

import com.ixnovia.plaant.dbdef.forms.UIContainerSetter;

public interface ColumnSetter extends UIContainerSetter {
}
