/*
 * Fills a ListTreeSelector with the browser's desk tree, preselecting the metadata's preferred
 * desk nodes; on each change of the selection, the selected items become the new preferred desks
 * and the dialog's panels are updated and repainted.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.util.Log;

import javax.swing.tree.TreeNode;

/**
 * Feeds the desk tree into a ListTreeSelector and writes the chosen nodes back into the
 * dialog's metadata as its preferred desks.
 */
public class DesksPanel
        implements ListTreeSelectorParent {
    private MetadataDialog metadataDialog;
    private ListTreeSelector selector;

    public DesksPanel(MetadataDialog metadataDialog) {
        this.metadataDialog = metadataDialog;
        TreeNode availableDesks = null;
        try {
            availableDesks = Environment.get().getBrowser().getDeskTree();
        } catch (Exception ex) {
            // A failed read of the desk tree is only logged, and the selector is still built, with
            // a null tree.
            Log.err(ex);
        }
        selector = new ListTreeSelector(this, availableDesks,
                                        metadataDialog.getMetadata().
                                        getPreferredDesksCatalogNodes());
    }

    public void listChanged() {
        metadataDialog.touchMetadataViewName();
        metadataDialog.getMetadata().setPreferredDesksCatalogNodes(selector.
                getSelectedItems());
        metadataDialog.updatePanels();
        metadataDialog.repaint();
    }

    public ListTreeSelector getPanel() {
        return selector;
    }
}
