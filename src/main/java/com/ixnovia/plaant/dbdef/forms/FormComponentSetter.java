/*
 * Write-side partner of FormComponent; width and height each take a size and a separate Unit.
 */
package com.ixnovia.plaant.dbdef.forms;

public interface FormComponentSetter extends VisualItemSetter {

    /**
     * -1 marks no column, as FormComponent.getColumnIndex documents.
     */
    void setColumnIndex(int index);

    void setTabIndex(int index);

    void setWidth(int width);
    void setWidthUnit(Unit widthUnit);

    void setHeight(int height);
    void setHeightUnit(Unit heightUnit);

    void setIndented(boolean value);

}
