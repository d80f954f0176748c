/*
 * Toolbar action bound to the "filter" key through its MetadataEditorAction parent, adding only
 * the filter icon and the localized "ButtonDescFilter" tooltip. Triggering behaviour is inherited.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.util.ResourceBundleHelper;

public class FilterAction extends MetadataEditorAction {
    public FilterAction(ControlPanel controlPanel) {
        super(controlPanel, "filter");

        // init the small icon
        putValue(SMALL_ICON, ImageLoader.get("filter16.gif"));
        // init the short description
        putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescFilter"));
    }

}
