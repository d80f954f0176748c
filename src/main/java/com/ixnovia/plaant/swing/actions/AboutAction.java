/*
 * Help-menu action that opens an about dialog for the stored client. The menu label, tooltip and
 * mnemonic are all derived from the one localized "MenuHelp.About" entry.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.SimpleClient;
import com.ixnovia.plaant.swing.dialogs.AboutDialog;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;

public class AboutAction extends AbstractAction {
	
	SimpleClient client;
	ResourceBundle bundle;
	
	
	public AboutAction(SimpleClient client, ResourceBundle bundle){
		this.client = client;
		this.bundle = bundle;
		putValue(NAME, ResourceBundleHelper.getString (ControlPanel.BUNDLE, "MenuHelp.About") );
        putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString (ControlPanel.BUNDLE, "MenuHelp.About"));
        // The mnemonic key code is computed from the same label text, so changing the label can
        // change the mnemonic.
        putValue(MNEMONIC_KEY, new Integer(Mnemonic.getMnemonic(ResourceBundleHelper.getString (ControlPanel.BUNDLE, "MenuHelp.About"))));
	}

	public void actionPerformed(ActionEvent e) {
    	AboutDialog dlog = new AboutDialog (client);
        dlog.show();
	}
}
