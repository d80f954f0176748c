/*
 * Toolbar action bound to the "forms" key through its MetadataEditorAction parent, adding only the
 * forms settings icon and the localized "ButtonDescForms" tooltip. Triggering behaviour is
 * inherited.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.util.ResourceBundleHelper;

public class FormsAction extends MetadataEditorAction {
    public FormsAction(ControlPanel controlPanel) {
        super(controlPanel, "forms");

        // init the small icon
        putValue(SMALL_ICON, ImageLoader.get("forms_settings16.gif"));
        // init the short description
        putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescForms"));
    }
}
