/*
 * Static helpers that show a busy cursor, a progress-bar window, a running-text window and message
 * or yes/no dialogs during long operations. All state is static, so the application has one
 * progress window and one running-text window at a time. Callers set the view type, minimum and
 * maximum, then call showProgressBar or showRunningText. They push updates through
 * setProgressBarValue or setRunningText and close with the matching hide method. showQuestionBox
 * stores the user's yes/no reply for getQuestionBoxContinueAnswer and then brings forward the
 * progress window that the view type names.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.businessFunctions.WizardController;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

public class Dialogs {

	private static JDialog progressBarDial;
	/**
	 * One panel is reused by every progress dialog, and adding it to a new dialog takes it out of
	 * the old one.
	 */
	private static JPanel progressPanel = new JPanel();
	private static JProgressBar pBar;
	private static int progressBarMinimum;
	private static int progressBarMaximum;
	private static int progressBarValue;
	/**
	 * Holds a WizardController view constant. showQuestionBox compares it with RUNNING_TEXT and
	 * PROGRESS_BAR to choose which window to raise.
	 */
	private static int progressViewType;

	private static JDialog runningTextDial;
	private static JPanel runningTextPanel;
	private static JLabel runningTextField;
	
	/**
	 * Result of the last showQuestionBox: true only when the reply was exactly "yes".
	 */
	private static boolean questionBoxContinueAnswer;

	private static ResourceBundle bundle;

	static {
		progressPanel.setBorder(BorderFactory.createTitledBorder(""));
		progressPanel.setLayout(new BorderLayout());
		pBar = new JProgressBar();
		// This runs at class load, before any setter, so the bar starts with the int defaults of
		// the two fields; showProgressBar applies the current values again each time it runs.
		pBar.setMinimum(getProgressBarMinimum());
		pBar.setMaximum(getProgressBarMaximum());
		progressPanel.add(pBar, BorderLayout.CENTER);
		bundle = ResourceBundle.getBundle(Environment.get()
				.getClientBundleName(), Environment.get().getLocale());
	}

	public static void showWaitPlease(Component worker) {
		if (worker != null)
			worker.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public static void hideWaitPlease(Component worker) {
		if (worker != null)
			worker.setCursor(Cursor.getDefaultCursor());
	}

	public static void showProgressBar(Frame parent, String title) {

		// The dialog is rebuilt only when none exists or its owner frame differs; otherwise the
		// existing undecorated window is reused.
		if (progressBarDial == null || progressBarDial.getOwner() != parent) {
			progressBarDial = new JDialog(parent);
			progressBarDial.setUndecorated(true);
			progressBarDial.getContentPane().setLayout(new BorderLayout());
			progressBarDial.getContentPane().add(BorderLayout.CENTER,
					progressPanel);
		}
		pBar.setMinimum(getProgressBarMinimum());
		pBar.setMaximum(getProgressBarMaximum());
		TitledBorder bord = BorderFactory.createTitledBorder(BorderFactory
				.createBevelBorder(BevelBorder.RAISED), title);
		progressPanel.setBorder(bord);
		// Adjust preferred width so that title in progressBar can be seen
		// in all Look and Feels.
		Dimension titlemin = bord.getMinimumSize(progressPanel);
		Dimension pref = progressPanel.getPreferredSize();
		int wt = pref.width;
		int ht = pref.height;
		int textWt = titlemin.width;
		// Widens the panel so the border title fits with 5 pixels to spare. A panel 120 wide under
		// a title needing 130 becomes 135; a title needing 100 leaves it at 120.
		if ((textWt + 5) >= wt)
			wt = textWt + 5;
		// This fixed preferred size stays in place until hideProgressBar clears it.
		progressPanel.setPreferredSize(new Dimension(wt, ht));
		progressBarDial.validate();
		progressBarDial.pack();
		progressBarDial.setLocationRelativeTo(parent);
		progressBarDial.show();
	}

	public static void showQuestionBox(Frame parent, String message,
			int msgType) {

		switch (msgType) {
		// The message itself is shown first, chosen by type and owned by the main frame rather
		// than by parent. Any other type shows nothing before the question.
		case WizardController.MSG_ERROR:
			MessageDialog.error(
					message,
					LayerManagerController.getLayerManagerController(null)
							.getMainFrame());
			break;
		case WizardController.MSG_INFO:
			MessageDialog.info(
					message,
					LayerManagerController.getLayerManagerController(null)
							.getMainFrame());
			break;
		case WizardController.MSG_WARNING:
			MessageDialog.warning(
					message,
					LayerManagerController.getLayerManagerController(null)
							.getMainFrame());
			break;
		default:
			break;
		}

		MessageDialog dlog = new MessageDialog(ResourceBundleHelper.getString(
				bundle, "Msg0039"), MessageDialog.INFO_MSG, MessageDialog.YES_NO, parent);
		dlog.show();
		if (dlog.reply().equals("yes")) {
			questionBoxContinueAnswer = true;
		} else {
			questionBoxContinueAnswer = false;
		}

		// 3: running text view, 1: progress bar view
		if (getProgressViewType() == WizardController.RUNNING_TEXT) {
			// Raises the progress window again, since the message dialogs may have covered it.
			runningTextDial.toFront();
		} else if (getProgressViewType() == WizardController.PROGRESS_BAR) {
			progressBarDial.toFront();
		}
	}

	public static void showRunningText(Frame parent) {
		// Each call builds a new dialog, panel and label and replaces the references from earlier
		// calls.
		runningTextDial = new JDialog(parent);
		runningTextDial.setTitle(Environment.get().getApplicationName());
		runningTextPanel = new JPanel();
		runningTextField = new JLabel();
		// A fixed 150 by 20 label keeps the window size steady as the text changes.
		runningTextField.setPreferredSize(new Dimension(150, 20));
		runningTextField.setText("");
		runningTextPanel.add(runningTextField);
		runningTextDial.getContentPane().setLayout(new BorderLayout());
		runningTextDial.getContentPane().add(BorderLayout.CENTER,
				runningTextPanel);
		runningTextDial.setLocationRelativeTo(parent);
		runningTextDial.pack();
		runningTextDial.show();
	}

	public static void hideProgressBar() {
		if (progressBarDial != null) {
			progressBarDial.dispose();
		}
		if (progressPanel != null) {
			progressPanel.invalidate();
			// Clearing the preferred size lets the next showProgressBar measure its title against
			// the panel's natural width instead of a width widened for an earlier title.
			progressPanel.setPreferredSize(null);
		}
	}

	public static void hideRunningText() {
		if (runningTextDial != null) {
			runningTextDial.dispose();
		}
	}

	public static void setProgressBarMinimum(int progressBarMinimum) {
		if (pBar != null) {
			pBar.setMinimum(progressBarMinimum);
		}
		// Stored so that showProgressBar can apply it again each time it opens.
		Dialogs.progressBarMinimum = progressBarMinimum;
	}

	private static int getProgressBarMinimum() {
		return progressBarMinimum;
	}

	public static void setProgressBarMaximum(int progressBarMaximum) {
		if (pBar != null) {
			pBar.setMaximum(progressBarMaximum);
		}
		Dialogs.progressBarMaximum = progressBarMaximum;
	}

	private static int getProgressBarMaximum() {
		return progressBarMaximum;
	}

	public static void setProgressBarValue(int progressBarValue) {
		if (pBar != null) {
			pBar.setValue(progressBarValue);
			// Paints now rather than queueing a repaint, so the new value shows before control
			// returns to the caller.
			progressPanel.paintImmediately(progressPanel.getBounds());
		}
		Dialogs.progressBarValue = progressBarValue;
	}

	public static void setRunningText(String runningText) {
		// Does nothing until showRunningText has created the label.
		if (runningTextField != null) {
			runningTextField.setText(runningText);
			runningTextPanel.revalidate();
			// Lays the panel out again for the new text, then paints it at once, the same way the
			// progress bar does.
			runningTextPanel.paintImmediately(runningTextPanel.getBounds());
		}
	}

	public static boolean getQuestionBoxContinueAnswer() {
		return questionBoxContinueAnswer;
	}

	public static void setProgressViewType(int progressViewType) {
		Dialogs.progressViewType = progressViewType;
	}

	private static int getProgressViewType() {
		return progressViewType;
	}
}
