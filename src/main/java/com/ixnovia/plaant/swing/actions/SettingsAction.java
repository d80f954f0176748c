/*
 * Switches the panel to its settings content, first recording the desk name of the top layer, if
 * there is one, through setPanelBeforeSettingsWasLaunched.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.PlaantPanel;

import java.awt.event.ActionEvent;

public class SettingsAction extends PlaantAction {

  public SettingsAction(PlaantPanel plaantPanel) {
    super(plaantPanel);
  }

  public void actionPerformed(ActionEvent event) {
    LayerManagerController lmc = LayerManagerController.getLayerManagerController(null);
    // With no layer on the stack nothing is recorded, but the settings content is still shown.
    if (lmc.peekLayer() != null) {
      plaantPanel.setPanelBeforeSettingsWasLaunched(lmc.peekLayer().getModel().getRecordTableModel().getDeskName());
    }
    plaantPanel.showContent("settings");
  }
}
