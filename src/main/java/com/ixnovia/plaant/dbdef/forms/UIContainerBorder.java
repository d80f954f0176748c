package com.ixnovia.plaant.dbdef.forms;

import com.ixnovia.plaant.dbdef.DbFieldFinder;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

/**
 * Read-side border settings, written through FormBorderSetter. The interface is Serializable, so
 * an implementation's fields must be serializable too.
 */
public interface UIContainerBorder extends Serializable {

    /**
     * i18n key for the title of this border
     */
    String getTitleKey();

    /**
     * return the title localized to the application resource bundle.
     *
     * @return The i18n enhanced title
     */
    String getLocalizedTitle();

    /**
     * returns the color as a string in format RGB hex e.g. #FFAABB
     * @return - color as a string in format RGB hex e.g. #FFAABB
     */
    String getColorString();

    /**
     * Each margin side is an int paired with its own Unit, and the two must be read together.
     * Inner and outer margins each have an enabled flag.
     */
    boolean isMarginOuterEnabled();

    int getMarginOuterLeft();

    Unit getMarginOuterLeftUnit();

    int getMarginOuterRight();

    Unit getMarginOuterRightUnit();

    int getMarginOuterTop();

    Unit getMarginOuterTopUnit();

    int getMarginOuterBottom();

    Unit getMarginOuterBottomUnit();

    boolean isMarginInnerEnabled();

    int getMarginInnerLeft();

    Unit getMarginInnerLeftUnit();

    int getMarginInnerRight();

    Unit getMarginInnerRightUnit();

    int getMarginInnerTop();

    Unit getMarginInnerTopUnit();

    int getMarginInnerBottom();

    Unit getMarginInnerBottomUnit();

    /**
     * returns the type of this border.
     */
    UIContainerBorderType getBorderType();

    /**
     * creates the string and stores accordingly
     */
    String createString();

    /**
     * Set through FormBorderSetter.setTitleKeyEnabled.
     */
    boolean isTitleEnabled();

    /**
     * Fills the border from a DOM element of the form. The parent container and the field finder
     * are supplied for that lookup, and a failure is reported as InitializeException.
     */
    void initialize(Element formDom, FormContainer parentFormContainer, DbFieldFinder dbFinder) throws InitializeException;

    /**
     * Returns a application specific border.
     * Clones the border and localize the title
     * @param bundle locale specific resource bundle
     * @param locale application specific language
     * @return localized clone of the border
     */
    UIContainerBorder getLocalizedClone(ResourceBundle bundle, Locale locale);
}
