/*
 * Toolbar action that moves the record table model to its next row, first letting the layer
 * manager deal with unsaved local changes of the current layer.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;

public class NextRowAction extends ControlPanelAction
{
  public NextRowAction(ControlPanel controlPanel)
  {
    super(controlPanel);
    putValue(SMALL_ICON, com.ixnovia.plaant.swing.ImageLoader.get("media/Play16.gif"));
    putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescNext"));
  }

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // A false result stops the move before the wait dialog is shown, so the current row and its
      // edits stay.
      if (!LayerManagerController.get().handleCurrentLayerLocalChanges()) 
      {
        return;
      }

      Dialogs.showWaitPlease(controlPanel.getRootPane());
      rtm.next();
      Dialogs.hideWaitPlease(controlPanel.getRootPane());
    }
    catch(RuntimeException e1)
    {
      // The normal hide is skipped when next throws, so the dialog is hidden here first.
      Dialogs.hideWaitPlease(controlPanel.getRootPane());
      Environment.get().getCriticalExceptionHandler().handleException(e1);
    }
  }
}
