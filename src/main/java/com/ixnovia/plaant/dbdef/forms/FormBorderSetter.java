/*
 * Write-side partner of UIContainerBorder: each setter stores a value that a getter there returns,
 * namely the title key or localized title, a colour string, the border type, and the outer and
 * inner margins. Each margin side takes its size and its Unit in separate calls, and each margin
 * group has its own enabled flag, so one margin needs a size, a unit and the group's flag set by
 * three different calls.
 */
package com.ixnovia.plaant.dbdef.forms;

public interface FormBorderSetter {

    void setTitleKey(String titleKey);

    /**
     * Read back through UIContainerBorder.isTitleEnabled.
     */
    void setTitleKeyEnabled(boolean titleEnabled);

    void setLocalizedTitle(String title);

    /**
     * Set the color by using a string. Allowed formats: RGB hex, for example #FFAABB
     */
    void setColorString(String colorString);

    void setMarginOuterEnabled(boolean marginOuterEnabled);

    void setMarginOuterLeft(int marginOuterLeft);

    void setMarginOuterLeftUnit(Unit unit);

    void setMarginOuterRight(int marginOuterRight);

    void setMarginOuterRightUnit(Unit unit);

    void setMarginOuterTop(int marginOuterTop);

    void setMarginOuterTopUnit(Unit unit);

    void setMarginOuterBottom(int marginOuterBottom);

    void setMarginOuterBottomUnit(Unit unit);

    void setMarginInnerEnabled(boolean marginInnerEnabled);

    void setMarginInnerLeft(int marginInnerLeft);

    void setMarginInnerLeftUnit(Unit unit);

    void setMarginInnerRight(int marginInnerRight);

    void setMarginInnerRightUnit(Unit unit);

    void setMarginInnerTop(int marginInnerTop);

    void setMarginInnerTopUnit(Unit unit);

    void setMarginInnerBottom(int marginInnerBottom);

    void setMarginInnerBottomUnit(Unit unit);

    void setBorderType(UIContainerBorderType borderType);

}
