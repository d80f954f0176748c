/*
 * Asks for a view name in a modal dialog that has a single text field and Save and Cancel buttons.
 * The caller can prefill the field with setViewName, then shows the dialog and, once it returns,
 * reads isOK and getViewName. Save sets the result flag true and hides the dialog; Cancel and
 * closing the window set it false.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SaveViewDialog extends JDialog {
	public SaveViewDialog(Frame parent) {
		super(parent, true);
		// The bundle field is initialized before this constructor body runs, even though it is
		// declared further down.
		setTitle(ResourceBundleHelper.getString(bundle, "SaveViews"));
		setResizable(true);
		getContentPane().setLayout(new BorderLayout(0, 0));
		JPanel contentPanel = new JPanel();
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		contentPanel.setLayout(new BorderLayout(0, 0));
		textField = new JTextField();
		textField.setMinimumSize(new Dimension(200, 20));
		contentPanel.add(textField);
		buttonCancel = new JButton();
		buttonCancel.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
		buttonCancel.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
		buttonSave = new JButton();
		buttonSave.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonSave")));
		buttonSave.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonSave")));
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(buttonCancel);
		buttonPane.add(buttonSave);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		// Packed and then placed relative to the parent, so the placement uses the packed size.
		pack();

		this.setLocationRelativeTo(parent);

		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);
		SymAction aActions = new SymAction();
		buttonCancel.addActionListener(aActions);
		buttonSave.addActionListener(aActions);
	}

	/**
	 * True only if the last dismissal was through Save; it starts false, so a dialog that has
	 * never been shown reports false.
	 */
	public boolean isOK() {
		return ok;
	}

	/**
	 * Returns the field text exactly as typed, untrimmed and possibly empty; Save does not check
	 * it.
	 */
	public String getViewName() {
		return textField.getText();
	}

	/**
	 * Prefills the field, for example with an existing view name, before the dialog is shown.
	 */
	public void setViewName(String s) {
		textField.setText(s);
	}

	private void enableButtons() {
	}

	/**
	 * Handles only closing events whose source is this dialog, and treats them as a cancel.
	 */
	class SymWindow extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			Object object = event.getSource();
			if (object == SaveViewDialog.this)
				SaveViewDialog.this.doCloseWindow(event);
		}
	}

	void doCloseWindow(WindowEvent event) {
		this.setVisible(false);
		ok = false;
	}

	/**
	 * One listener serves both buttons and tells them apart by the event source.
	 */
	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == buttonCancel)
				doClose(event);
			else if (object == buttonSave)
				doSave(event);
		}
	}

	private void doClose(ActionEvent event) {
		this.setVisible(false);
		ok = false;
	}

	/**
	 * Hides the dialog and records a positive result for isOK.
	 */
	private void doSave(ActionEvent event) {
		this.setVisible(false);
		ok = true;
	}

	private JTextField textField;
	private JButton buttonCancel;
	private JButton buttonSave;
	private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment
			.get().getLocale());
	/**
	 * Result flag written by doSave, doClose and doCloseWindow.
	 */
	private boolean ok = false;
}
