package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.util.ResourceBundleHelper;

/**
 * Action that shows up the Columns' metadata editor
 */
public class ColumnsAction extends MetadataEditorAction {
    public ColumnsAction(ControlPanel controlPanel) {
        // "columns" selects which metadata the inherited editor opens. The sibling actions pass
        // "desks", "filter", "forms" or "functions".
        super(controlPanel, "columns");

        // init the small icon
        putValue(SMALL_ICON, ImageLoader.get("general/SelectColumns16.gif"));
        // init the short description
        putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescColumns"));
    }
}
