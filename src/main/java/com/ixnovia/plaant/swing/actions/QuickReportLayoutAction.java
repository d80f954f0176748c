/*
 * Metadata editor action that opens the dialog on its print layout pane; all behaviour comes from
 * the base class.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.util.ResourceBundleHelper;

public class QuickReportLayoutAction extends MetadataEditorAction
{
  public QuickReportLayoutAction(ControlPanel controlPanel)
  {
    // The pane name must match a pane the metadata dialog knows by this exact string.
    super(controlPanel, "printLayout");
    putValue(SMALL_ICON, com.ixnovia.plaant.swing.ImageLoader.get("general/PageSetup16.gif"));
    putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescQuickReportLayout"));
  }
}
