/*
 * Toolbar action that deletes the selected rows of the record table model after the user confirms.
 * When a delete is refused, an error dialog is shown that may carry the referencing desk and its
 * key. On OK, that desk's layer is opened positioned on the referencing record. Application errors
 * become a message dialog, and other runtime exceptions go to the critical handler.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerController;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;

public class DeleteRowsAction extends ControlPanelAction {
    public DeleteRowsAction(ControlPanel controlPanel) {
        super(controlPanel);
        // init the small icon
        putValue(SMALL_ICON, ImageLoader.get("general/Delete16.gif"));
        // init short description
        putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescDelete"));
    }

    public void actionPerformed(ActionEvent e) {
        // With nothing selected, the user gets a warning and the confirmation dialog is never
        // shown.
        if (this.rtm.getListSelectionModel().isSelectionEmpty()) {
            MessageDialog.warning(ResourceBundleHelper.getString (ControlPanel.BUNDLE, "Msg0008"),
                LayerManagerController.getLayerManagerController(null).getMainFrame());

            return;
        }

        MessageDialog dlog = new MessageDialog (ResourceBundleHelper.getString(ControlPanel.BUNDLE, "Msg0009"),
                                                MessageDialog.QUESTION_MSG, MessageDialog.YES_NO,
                                                LayerManagerController.getLayerManagerController(null).getMainFrame());
        dlog.show();

        // Only the reply "yes" proceeds; "no" or any other reply leaves the rows untouched.
        if (!dlog.reply().equals("yes"))
            return;

        try {
            Dialogs.showWaitPlease(controlPanel.getRootPane());
            this.rtm.remove();
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
        }
        catch (DeleteException ex) {
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
            // The error dialog is given the DeleteException, and the reference read below comes
            // back from this dialog.
            dlog = new MessageDialog("Error", null, MessageDialog.ERROR_MSG, MessageDialog.OK_BUTTON, null, ex,
                    LayerManagerController.getLayerManagerController(null).getMainFrame());
            dlog.show();

            if (dlog.reply().equals("ok")) {
                // get data for opening layer
                DeleteException.Reference dref = dlog.getDelRef();
                // A null reference means there is no record to jump to, so only the error is
                // shown.
                if (dref != null) {
                    String deskName = dref.deskName;
                    PlaantUniqueKey deskPK = dref.deskPK;

                    LayerManagerController lmc = LayerManagerController.getLayerManagerController(null);
                    LayerController lc = lmc.getLayerController(deskName, null);
                    // The referencing record's key is converted to a row number in that desk's
                    // model and selected before the layer is pushed, so the desk opens on it.
                    int row = lc.getModel().getRecordTableModel().getRowNumber(deskPK);
                    lc.getModel().getRecordTableModel().goToRow(row);
                    lmc.pushLayer(lc);
                }
            }
        }
        catch (ApplicationErrorException er) {
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
            MessageDialog.error(ResourceBundleHelper.getString(ControlPanel.BUNDLE, "MsgApplicationError"),
                    LayerManagerController.get().getMainFrame());
        }
        catch (RuntimeException ex) {
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
            Environment.get().getCriticalExceptionHandler().handleException(ex);
        }
    }

}
