package com.ixnovia.plaant.dbdef.forms;

/**
 * Layout position and size of a component inside its container.
 */
public interface FormComponent extends VisualItem {

    /**
     * Returns the column index (0 based indexing), -1 means that no column is specified.
     * @return -1 means that no column is specified (some LAF does not support this feature)
     */
    int getColumnIndex();

    /**
     * returns the tab index, returns -1 if the tab index is not set.
     *
     * @return -1 means that no tab index is set (some LAF does not support this feature)
     */
    int getTabIndex();

    /**
     * The width is meaningful only together with getWidthUnit, and the height with getHeightUnit.
     */
    int getWidth();

    Unit getWidthUnit();

    int getHeight();

    Unit getHeightUnit();

    boolean isIndented();

}
