/*
 * Opens the views dialog for the current desk and, when the user confirms, applies the edited
 * metadata. The desk is refreshed, forms and functions are rebuilt only if the dialog reports them
 * changed, and the control panel buttons are re-enabled. A wait indicator covers these steps and
 * is hidden again both on success and when a RuntimeException is caught.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.plaant.swing.dialogs.ViewsDialog;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ViewsAction extends ControlPanelAction {

  public ViewsAction(ControlPanel controlPanel) {
    super(controlPanel);
    putValue(AbstractAction.SMALL_ICON, ImageLoader.get("look16.gif"));

    putValue(AbstractAction.SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescViews"));

    int mnemonicCharacter = Mnemonic.getMnemonic(ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonViews"));
    putValue(AbstractAction.MNEMONIC_KEY, new Integer(mnemonicCharacter));
  }

  public void actionPerformed(ActionEvent e) {
    try {
      JFrame parent = LayerManagerController.getLayerManagerController(null).getMainFrame();
      // The dialog is given the desk's metadata and the original name derived from the current
      // desk name.
      String deskOrigName = PlaantUtilities.getDeskOriginalName(rtm.getDeskName());
      ViewsDialog dlog = new ViewsDialog(parent, rtm.getMetadata(), deskOrigName);
      dlog.show();
      if (dlog.isOK()) {
        Dialogs.showWaitPlease(controlPanel.getRootPane());

        controlPanel.refreshDesk(dlog.getMetadata(), false);

        if (dlog.isFormsChanged()) {
          LayerManagerController.getLayerManagerController(null).updateForms();
        }

        if (dlog.isFunctionsChanged()) {
          LayerManagerController.getLayerManagerController(null).updateFunctions();
        }

        controlPanel.setButtonsEnabled();

        Dialogs.hideWaitPlease(controlPanel.getRootPane());
      }

    } catch (RuntimeException e1) {
      // Hiding here keeps the wait indicator from staying up when the refresh or an update fails;
      // if the failure came before it was shown, the hide call still runs.
      Dialogs.hideWaitPlease(controlPanel.getRootPane());
      Environment.get().getCriticalExceptionHandler().handleException(e1);
    }
  }
}
