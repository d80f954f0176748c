/*
 * Base for actions that open the metadata dialog on one named pane and apply the result to the
 * current desk. A subclass only passes the pane name and sets its own icon and text; when the
 * dialog ends with OK, the desk is refreshed with the edited metadata, forms and functions are
 * updated only if the dialog reports them changed, and the buttons are re-enabled.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.plaant.swing.dialogs.MetadataDialog;
import com.ixnovia.plaant.util.PlaantUtilities;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public abstract class MetadataEditorAction extends ControlPanelAction
{
	/**
	 * Name of the dialog pane to open, fixed by the subclass at construction.
	 */
	protected String pane;
	
	public MetadataEditorAction(ControlPanel controlPanel, String pane)
	{
		super(controlPanel);
		this.pane = pane;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Records whether the wait dialog was shown, because it is only shown after OK; the catch
		// block must not hide a dialog that never appeared.
		boolean waitShown = false;
		try
		{
			JFrame parent = LayerManagerController.getLayerManagerController(null).getMainFrame();
			String deskOrigName = PlaantUtilities.getDeskOriginalName(rtm.getDeskName());
			MetadataDialog dlog = new MetadataDialog(parent, rtm.getMetadata(), deskOrigName);
			dlog.showPane(pane);
			// On cancel nothing is refreshed and no wait dialog is shown.
			if (dlog.isOK())
			{
				Dialogs.showWaitPlease(controlPanel.getRootPane());
				waitShown = true;
				controlPanel.refreshDesk(dlog.getMetadata(), false);
				if (dlog.isFormsChanged())
				{
					LayerManagerController.getLayerManagerController(null).updateForms();
				}
				if (dlog.isFunctionsChanged())
				{
					LayerManagerController.getLayerManagerController(null).updateFunctions();
				}
				controlPanel.setButtonsEnabled();
				Dialogs.hideWaitPlease(controlPanel.getRootPane());
			}
		}
		catch(RuntimeException e1)
		{
			if (waitShown)
			{
				Dialogs.hideWaitPlease(controlPanel.getRootPane());
			}
			Environment.get().getCriticalExceptionHandler().handleException(e1);
		}
	}
}
