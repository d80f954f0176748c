/*
 * Toolbar action that moves the record table model to its last page while a wait dialog covers the
 * root pane.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;

public class LastPageAction extends ControlPanelAction
{
  public LastPageAction(ControlPanel controlPanel)
  {
    super(controlPanel);
    putValue(SMALL_ICON, com.ixnovia.plaant.swing.ImageLoader.get("media/Last16.gif"));
    putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescLast"));
  }

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      Dialogs.showWaitPlease(controlPanel.getRootPane());
      rtm.lastPage();
      Dialogs.hideWaitPlease(controlPanel.getRootPane());
    }
    catch(RuntimeException e1)
    {
      // The normal hide is skipped when lastPage throws, so the dialog is hidden here before the
      // handler runs; only runtime exceptions are caught.
      Dialogs.hideWaitPlease(controlPanel.getRootPane());
      Environment.get().getCriticalExceptionHandler().handleException(e1);
    }
  }
}
