/*
 * Swing action that starts a wizard for one function. Its label and long description both wrap the
 * human-readable name in HTML and it shows the function icon. Each trigger passes the layer model
 * and Java name to a new WizardControllerImpl.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.ui.table.LayerModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class FunctionAction extends AbstractAction {

	private LayerModel	lm		= null;
	private String		fcHumanName	= null;
	private String		fcJavaName	= null;

	/**
	 * Creates a new instance of FunctionAction
	 */
	public FunctionAction(String fcHumanName, String fcJavaName, LayerModel lm, String humanHelp) {
		super("<html>" + fcHumanName + "</html>", ImageLoader.get("function.gif"));
		this.fcHumanName = fcHumanName;
		this.fcJavaName = fcJavaName;
		this.lm = lm;
		putValue("LongDescription", "<html>" + fcHumanName + "</html>");
	}

	public void actionPerformed(ActionEvent evt) {
		// A new controller is made on every trigger, and no reference to it is kept here.
		new WizardControllerImpl(lm, fcJavaName);
	}

}
