/*
 * Toolbar action that builds and shows a preview selection dialog for the current row of the desk,
 * using the database browser and the row's primary key.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.plaant.swing.dialogs.SelectPreviewDialog;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class QuickViewAction extends ControlPanelAction
{
	public QuickViewAction(ControlPanel controlPanel)
	{
		super(controlPanel);
		putValue(SMALL_ICON, com.ixnovia.plaant.swing.ImageLoader.get("general/Information16.gif"));
		putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescQuickView"));
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			JFrame parent = LayerManagerController.getLayerManagerController(null).getMainFrame();
			// The wait dialog covers only the construction of the preview dialog, where its data
			// is gathered.
			Dialogs.showWaitPlease(controlPanel.getRootPane());
			SelectPreviewDialog dlog = new SelectPreviewDialog(parent, Environment.get().getBrowser(), 
					rtm.getDeskName(), rtm.getDesk(), rtm.getCurrentPrimaryKey());
			// Hidden before show so it does not stay on screen behind the preview dialog.
			Dialogs.hideWaitPlease(controlPanel.getRootPane());
			dlog.show();
		}
		catch(RuntimeException exc)
		{
			Dialogs.hideWaitPlease(controlPanel.getRootPane());
			// The failure is both logged and passed to the critical exception handler.
			Log.err(exc);
			Environment.get().getCriticalExceptionHandler().handleException(exc);
		}
	}
}
