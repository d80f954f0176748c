/*
 * Toolbar action that lets the user pick a report for the selected rows and then runs it. The
 * choice dialog is built under a wait dialog; a quick report is handed to the nested
 * QuickReportAction, any other report becomes a job specification run on a ClientThread with a
 * cancel dialog. setRtm keeps the nested action on the same model so quick reports see the same
 * rows.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.plaant.swing.dialogs.reports.ReportSelectDialog;
import com.ixnovia.plaant.swing.quickreports.QuickReportAction;
import com.ixnovia.reports.job.ClientThread;
import com.ixnovia.reports.job.JobSpecification;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ReportsAction extends ControlPanelAction
{
	/**
	 * Nested action that runs quick reports; it must share this action's record table model.
	 */
	private QuickReportAction qra;

	/**
	 * Overridden so every model change reaches the nested quick report action too.
	 */
	public void setRtm(RecordTableModel rtm)
    {
        super.setRtm(rtm);
        qra.setRtm(rtm);
    }

  public ReportsAction(ControlPanel controlPanel)
  {
    super(controlPanel);
    qra = new QuickReportAction(controlPanel);
     putValue(SMALL_ICON, com.ixnovia.plaant.swing.ImageLoader.get("exportSetup16.gif"));
     putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescReports"));
  }

  public void actionPerformed(ActionEvent e)
  {
    try
    {
    	JFrame parent = LayerManagerController.getLayerManagerController(null).getMainFrame();
		DbBrowser dbb = Environment.get().getBrowser();
		String deskName = rtm.getDeskName();
			
		String principal = null;
		ReportSelectDialog repSelDialog = null;
		
		// The current principal is passed to the dialog along with the desk name and the selected
		// keys.
		principal = dbb.getCurrentPrincipal();
		Dialogs.showWaitPlease(controlPanel.getRootPane());
		// The finally block hides the wait dialog even when the dialog constructor throws; the
		// exception then reaches the outer handlers.
		try
		{
			repSelDialog = new ReportSelectDialog(parent, dbb, 
					deskName, principal, rtm.getSelectedPrimaryKeys());
		}
		finally
		{
			Dialogs.hideWaitPlease(controlPanel.getRootPane());
		}
			
		//Show report select dialog
		repSelDialog.show();
		// Cancelling the selection dialog ends the action without running anything.
		if (repSelDialog.isOk == false)
		{
			return;
		}
		
		//Now if one opts for a quick report
		if (repSelDialog.isQuickReport())
		{
			//Here we need to run a quick report
			qra.actionPerformed(null);
			// A quick report is run by the nested action with a null event, and no job thread is
			// started.
			return;
		}
		  
		JobSpecification js = repSelDialog.getJobSpecification();

        // The job carries the model's current metadata as its user data.
        js.setUserData(rtm.getMetadata());

		ClientThread ct = new ClientThread(js);
		ct.start();
		// The cancel dialog is fetched after the thread starts, so the report is already running
		// when it appears.
		JDialog cancelDlg  = ct.getDialog(LayerManagerController.getLayerManagerController(null).getMainFrame());
		cancelDlg.show();
   }
      catch(RuntimeException e1)
    {
      // Runtime and checked exceptions both go to the same critical exception handler.
      Environment.get().getCriticalExceptionHandler().handleException(e1);
    }
    catch(Exception e1)
    {
      Environment.get().getCriticalExceptionHandler().handleException(e1);
    }
   
  }
}
