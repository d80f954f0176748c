/*
 * Toolbar action bound to the "desks" key through its MetadataEditorAction parent, adding the
 * desks settings icon and localized tooltip. All behaviour when it is triggered is inherited.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.util.ResourceBundleHelper;

public class DesksAction extends MetadataEditorAction {
    public DesksAction(ControlPanel controlPanel) {
        super(controlPanel, "desks");

        // init the small icon
        putValue(SMALL_ICON, ImageLoader.get("desks_settings16.gif"));
        // init the short description
        putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescDesks"));
    }
}
