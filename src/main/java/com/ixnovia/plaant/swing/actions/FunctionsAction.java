/*
 * Toolbar action bound to the "functions" key through its MetadataEditorAction parent, adding only
 * the functions settings icon and the localized "ButtonDescFunctions" tooltip. Triggering
 * behaviour is inherited.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.util.ResourceBundleHelper;

public class FunctionsAction extends MetadataEditorAction {
    public FunctionsAction(ControlPanel controlPanel) {
        super(controlPanel, "functions");

        // init the small icon
        putValue(SMALL_ICON, ImageLoader.get("functions_settings16.gif"));
        // init the short description
        putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescFunctions"));
    }
}
