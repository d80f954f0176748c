/*
 * Adds title setters for labels on top of the inherited layout setters, forwarding each value to
 * the LabelImpl taken from the constructor.
 */
package com.ixnovia.plaant.dbdef.forms.components.impl;

import com.ixnovia.plaant.dbdef.forms.components.LabelComponentSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class LabelSetterImpl extends AbstractFormComponentSetter implements LabelComponentSetter {

    protected LabelImpl label;


    public LabelSetterImpl(AbstractVisualItem abstVisualitem) {
    	super(abstVisualitem);
        // Fails with ClassCastException unless the item is a LabelImpl.
        this.label = (LabelImpl) abstVisualitem;
    }


    public void setTitleKey(String titleKey) {
        label.setTitleKey(titleKey);
    }

    public void setLocalizedTitle(String localizedTitle) {
    	label.setLocalizedTitle(localizedTitle);
    }

}
