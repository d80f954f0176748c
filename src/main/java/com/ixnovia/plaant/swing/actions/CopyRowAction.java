/*
 * Toolbar action that duplicates the current record through the record table model while a wait
 * indicator covers the control panel. Add errors and missing records become error dialogs over the
 * main frame, and application errors become a localized message. Any other runtime exception goes
 * to the critical exception handler.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * Action for copying the current row
 * @see RecordTableModel
 */
public class CopyRowAction extends ControlPanelAction {
    public CopyRowAction(ControlPanel controlPanel) {
        super(controlPanel);

        // init small icon
        putValue(SMALL_ICON, ImageLoader.get("general/Duplicate16.gif"));
        // init short description
        putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescCopy"));
    }

    /**
     * Sets the record table model the action operates with.
     */
    @Override
    public void setRtm(RecordTableModel model) {
        // The override only stores the model, just as the inherited setter does. rtm must be set
        // before the action fires, or copy() throws a NullPointerException that ends in the
        // critical handler.
        rtm = model;
    }

    /**
     * Calls the rtm's method copy to perform the row copying.
     * Handling exceptions is similar to AddRowAction.
     * @see AddRowAction
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {
        // The parent frame is looked up before the try block, so a failure here is not caught by
        // the handlers below.
        JFrame parent = (LayerManagerController.getLayerManagerController(null)).getMainFrame();
        try {
            Dialogs.showWaitPlease(controlPanel.getRootPane());
            rtm.copy();
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
        } catch (AddException ex) {
            // Every catch branch hides the wait indicator first so the panel is not left blocked
            // after a failure.
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
            MessageDialog.error(ex, parent);
        } catch (RecordNotFoundException ex) {
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
            MessageDialog.error(ex, parent);
        } catch (ApplicationErrorException er) {
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
            MessageDialog.error(ResourceBundleHelper.getString(ControlPanel.BUNDLE, "MsgApplicationError"),
                    LayerManagerController.get().getMainFrame());
        } catch (RuntimeException ex) {
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
            Environment.get().getCriticalExceptionHandler().handleException(ex);
        }
    }
}
