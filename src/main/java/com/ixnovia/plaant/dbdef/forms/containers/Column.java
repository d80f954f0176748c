/*
 * Marker type that tags a container as a column, so addItem can keep siblings of one kind.
 */
package com.ixnovia.plaant.dbdef.forms.containers;

import com.ixnovia.plaant.dbdef.forms.UIContainer;

public interface Column extends UIContainer {
}
