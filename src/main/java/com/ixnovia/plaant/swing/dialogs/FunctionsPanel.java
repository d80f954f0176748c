/*
 * Lets a MetadataDialog user choose preferred business functions for its desk through a
 * ListTreeSelector. The constructor takes the business-method tree of the desk's database object
 * as the choices and preselects the metadata's current preferred nodes. Any lookup error is logged
 * and leaves the tree null. listChanged is the selector's callback.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.util.Log;

import javax.swing.tree.TreeNode;

public class FunctionsPanel
        implements ListTreeSelectorParent {

    private MetadataDialog metadataDialog;
    private ListTreeSelector selector;

    public FunctionsPanel(MetadataDialog metadataDialog) {
        this.metadataDialog = metadataDialog;
        TreeNode availableFunctions = null;
        try {
            Environment env = Environment.get();
            DbBrowser dbBrowser = env.getBrowser();
            DbObject dbo = dbBrowser.findObject(metadataDialog.getDeskName());
            availableFunctions = dbo.getBusinessMethodTree();
        } catch (Exception ex) {
            Log.err(ex);
        }
        selector = new ListTreeSelector(this, availableFunctions,
                                        metadataDialog.getMetadata().
                                        getPreferredFuncCatalogNodes());
    }

    public void listChanged() {
        metadataDialog.touchMetadataViewName();
        metadataDialog.setFunctionsChanged(true);
        // The selection goes into the metadata before updatePanels runs, so the refreshed panels
        // see the new list.
        metadataDialog.getMetadata().setPreferredFuncCatalogNodes(selector.
                getSelectedItems());
        metadataDialog.updatePanels();
        metadataDialog.repaint();
    }

    public ListTreeSelector getPanel() {
        return selector;
    }
}
