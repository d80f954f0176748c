package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;

/**
 * Action for opening the first page of the rtm.
 * @see RecordTableModel
 */
public class FirstPageAction extends ControlPanelAction {
    /**
     * Moves the rtm to its first page.
     */
    public FirstPageAction(ControlPanel controlPanel) {
        super(controlPanel);        

        // init small icon
        putValue(SMALL_ICON, ImageLoader.get("media/First16.gif"));
        // init short description
        putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescFirst"));
    }

    /**
     * Calls the firstPage() method of the RecordTableModel. Handling exceptions is similar to AddRowAction.
     * @see AddRowAction
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {
        try {
            Dialogs.showWaitPlease(controlPanel.getRootPane());
            // No business exceptions are handled here, so every runtime failure, including one
            // after the wait indicator appears, goes to the critical exception handler.
            rtm.firstPage();
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
        } catch (RuntimeException e1) {
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
            Environment.get().getCriticalExceptionHandler().handleException(e1);
        }
    }
}
