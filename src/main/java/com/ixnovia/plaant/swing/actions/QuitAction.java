/*
 * Menu action that asks the user to confirm and then quits the client. Unlike the control panel
 * actions it holds the client and a message bundle of its own.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.SimpleClient;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;

public class QuitAction extends AbstractAction
{
	SimpleClient client;
    /**
     * Bundle for the confirmation question; the button label and description come from the control
     * panel bundle instead.
     */
    ResourceBundle bundle;

    public QuitAction(SimpleClient client, ResourceBundle bundle)
    {
        this.client = client;
        this.bundle = bundle;

        putValue(NAME, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonQuit"));
        putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescQuit"));
        // The mnemonic key is derived from the same localized label used as the name.
        putValue(MNEMONIC_KEY, Integer.valueOf(Mnemonic.getMnemonic(ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonQuit"))));
    }

    public void actionPerformed(ActionEvent e)
    {
        MessageDialog dlog = new MessageDialog(ResourceBundleHelper.getString(bundle, "Msg0041"), MessageDialog.QUESTION_MSG, MessageDialog.YES_NO, client);
        dlog.show();
        // Only a reply of exactly "yes" quits; any other reply leaves the client running.
        if (dlog.reply().equals("yes"))
            client.quit();
    }
}
