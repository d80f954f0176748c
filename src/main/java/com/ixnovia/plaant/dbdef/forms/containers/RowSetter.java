/*
 * Setter-side marker for rows, adding nothing to the container setter contract.
 */
package com.ixnovia.plaant.dbdef.forms.containers;

import com.ixnovia.plaant.dbdef.forms.UIContainerSetter;

public interface RowSetter extends UIContainerSetter {
}
