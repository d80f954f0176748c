/*
 * Toolbar action that calls doSelect on the panel hosting the LayerManagerController's layers; the
 * constructor only sets its icon and localized tooltip.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.PlaantPanel;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SelectAction extends ControlPanelAction {
    public SelectAction(ControlPanel controlPanel) {

        super(controlPanel);

        putValue(AbstractAction.SMALL_ICON, ImageLoader.get("select16_wide.gif"));
        putValue(AbstractAction.SHORT_DESCRIPTION,
                ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescSelect"));

    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The host is cast to PlaantPanel. A ClassCastException, or any other RuntimeException
            // from the lookup or from doSelect, goes to the critical exception handler rather than
            // escaping to the event thread.
            LayerManagerController lmc = LayerManagerController.get();
            ((PlaantPanel) (lmc.getLayerHost())).doSelect();
        } catch (RuntimeException e1) {
            Environment.get().getCriticalExceptionHandler().handleException(e1);
        }
    }
}
