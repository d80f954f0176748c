package com.ixnovia.plaant.dbdef.forms.components;

import com.ixnovia.plaant.dbdef.forms.FormComponent;

/**
 * Definition of label component.
 */
public interface Label
		extends FormComponent
{
    /**
     * Get keyword locale resolver resolve. Keywords are
     * stored in specfific files.
     *
     * @return keyword locale resolver resolve.
     */
    public String getTitleKey();

    /**
     * Get localized title of this Component. This component needs to be cloned
     * before calling this method.
     *
     * @return localized title
     */
    public String getLocalizedTitle();

    /**
     * Get form item label color as string. This attribute cannot be available
     * at properties of described component in order not to break compatibility,
     * but it's worth being available for Swing of Web.
     *
     * @return form item label color as string
     */
    public String getColorString();
}
