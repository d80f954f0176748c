package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;

/**
 * Action for adding a new row to rtm.
 * @see RecordTableModel
 */
public class AddRowAction extends ControlPanelAction {
    /**
     * The superclass registers this action with the control panel before the icon and description
     * below are set.
     */
    public AddRowAction(ControlPanel controlPanel) {
        super(controlPanel);
        // init small icon
        putValue(SMALL_ICON, ImageLoader.get("general/New16.gif"));
        // init short description
        putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescAdd"));
    }

    /**
     * Calls the rtm's method create() to perform the new row adding.  AddExceptions and
     * application errors are shown to the user; any other RuntimeException is passed to
     * the critical exception handler.
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {
        try {
            Dialogs.showWaitPlease(controlPanel.getRootPane());
            // The wait indicator covers only the create call. The two handled failures hide it
            // before opening an error dialog, so the message is not left behind it.
            rtm.create();
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
        } catch (AddException ex) {
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
            MessageDialog.error(ex, (LayerManagerController.getLayerManagerController(null)).getMainFrame());
        } catch (ApplicationErrorException ex) {
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
            // Application errors show a generic localized message instead of the exception's own
            // text.
            MessageDialog.error(ResourceBundleHelper.getString(ControlPanel.BUNDLE, "MsgApplicationError"),
                    LayerManagerController.get().getMainFrame());
        } catch (RuntimeException ex) {
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
            // Any other runtime failure goes to the environment's critical exception handler.
            Environment.get().getCriticalExceptionHandler().handleException(ex);
        }
    }
}
