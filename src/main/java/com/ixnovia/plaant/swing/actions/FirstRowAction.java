/*
 * Toolbar action that moves the record table model to its first row while a wait indicator covers
 * the control panel. Any runtime exception hides the indicator and goes to the critical exception
 * handler.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;

public class FirstRowAction extends ControlPanelAction {

    public FirstRowAction(ControlPanel controlPanel) {
        super(controlPanel);
        this.controlPanel = controlPanel;

        // init the small icon
        putValue(SMALL_ICON, ImageLoader.get("media/First16.gif"));
        // init the short description
        putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescFirst"));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            Dialogs.showWaitPlease(controlPanel.getRootPane());
            // rtm stays null until setRtm is called, so triggering the action earlier ends in the
            // critical handler.
            rtm.first();
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
        } catch (RuntimeException e1) {
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
            Environment.get().getCriticalExceptionHandler().handleException(e1);
        }
    }
}
