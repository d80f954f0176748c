/*
 * Toolbar action that reloads the current desk with the model's present metadata; it shows no wait
 * dialog of its own.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;

public class RefreshAction extends ControlPanelAction
{
  public RefreshAction(ControlPanel controlPanel)
  {
    super(controlPanel);
    putValue(SMALL_ICON, com.ixnovia.plaant.swing.ImageLoader.get("general/Refresh16.gif"));
    putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescRefresh"));
  }

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // Passes true where the metadata editor passes false after an edit.
      controlPanel.refreshDesk(rtm.getMetadata(), true);
    }
    catch(RuntimeException e1)
    {
      Environment.get().getCriticalExceptionHandler().handleException(e1);
    }
  }
}
