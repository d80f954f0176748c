/*
 * A form component with no content of its own that carries only the shared layout settings, and
 * takes part in visitor walks as a leaf with no children.
 */
package com.ixnovia.plaant.dbdef.forms.components.impl;

import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.EmptyComponent;

import java.util.Locale;
import java.util.ResourceBundle;

public class EmptyComponentImpl extends AbstractFormComponent implements EmptyComponent {

    static final long serialVersionUID = 1001L;

	/**
     * @see com.ixnovia.plaant.dbdef.forms.VisualItem#getLocalizedClone(java.util.ResourceBundle, java.util.Locale)
     */
    public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {

        // The bundle and locale are not used because there is no text to localize; the copy gets
        // only the attributes that copyAttributes moves across.
        EmptyComponentImpl empty = new EmptyComponentImpl();
        super.copyAttributes(empty);
        return empty;
    }

    /**
     * @see com.ixnovia.plaant.dbdef.forms.VisualItemContainer#accept(com.ixnovia.plaant.dbdef.forms.FormModelVisitor, java.lang.Object)
     */

	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		visitor.visit(this, data);
	}


	public void acceptChildren(FormModelVisitor visitor, Object data) throws Exception {
		// no children
	}

}
