/*
 * Toolbar action for the metadata editor under the key sort; the constructor adds only an icon and
 * a localized tooltip, and all behaviour comes from MetadataEditorAction.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.util.ResourceBundleHelper;

import javax.swing.AbstractAction;

public class SortAction extends MetadataEditorAction {
    public SortAction(ControlPanel controlPanel) {

        super(controlPanel, "sort");

        putValue(AbstractAction.SMALL_ICON, ImageLoader.get("general/Sort16.gif"));
        putValue(AbstractAction.SHORT_DESCRIPTION,
                ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescSort"));
    }


}
