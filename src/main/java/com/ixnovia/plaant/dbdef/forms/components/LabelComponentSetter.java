package com.ixnovia.plaant.dbdef.forms.components;

import com.ixnovia.plaant.dbdef.forms.FormComponentSetter;

/**
 * Interface with methods from <code>Label</code> definition used by loader for
 * initialization of object implemented from <code>Label</code>.
 */
public interface LabelComponentSetter
		extends FormComponentSetter
{
    /**
     * Set keyword locale resolver resolve.
     */
    public void setTitleKey(String key);

    /**
     * Set localized title of this Component. This component needs to be cloned
     * before calling this method.
     */
    public void setLocalizedTitle(String labelledDbField);
}
