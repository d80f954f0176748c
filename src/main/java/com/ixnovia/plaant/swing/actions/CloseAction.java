/*
 * Toolbar action that steps back out of a control panel. On the first content tab it closes the
 * whole hosting panel; on any other tab it returns to the first tab. Runtime failures go to the
 * environment's critical exception handler.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.PlaantPanel;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;

public class CloseAction extends ControlPanelAction {
    public CloseAction(ControlPanel controlPanel) {
        super(controlPanel);

        // init the small icon
        putValue(SMALL_ICON, ImageLoader.get("close16_wide.gif"));
        // init the short description
        putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescClose"));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Index 0 means the first content tab is already showing, so closing goes up a level
            // to the layer host. The host must be a PlaantPanel, or the cast throws and the catch
            // below handles it.
            if (rtm.getCurrentPanelIndex() == 0)
            {
                LayerManagerController lmc = LayerManagerController.get();
                ((PlaantPanel)lmc.getLayerHost()).doClose();
            }
            else
            {
                Dialogs.showWaitPlease(controlPanel.getRootPane());
                controlPanel.showContentTab(0);
                Dialogs.hideWaitPlease(controlPanel.getRootPane());
            }
        }
        catch (RuntimeException e1) {
            Dialogs.hideWaitPlease(controlPanel.getRootPane());
            Environment.get().getCriticalExceptionHandler().handleException(e1);
        }
    }
}
