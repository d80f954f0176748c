/*
 * Setter for empty components; it adds nothing, so only the inherited layout setters are
 * available.
 */
package com.ixnovia.plaant.dbdef.forms.components.impl;

import com.ixnovia.plaant.dbdef.forms.components.EmptyComponentSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class EmptyComponentSetterImpl extends AbstractFormComponentSetter implements EmptyComponentSetter {

    public EmptyComponentSetterImpl(AbstractVisualItem abstVisualitem) {
    	super(abstVisualitem);
    }

}
