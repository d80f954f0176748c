/*
 * Wraps the Settings panel in a modal dialog with a right-aligned Close button, and hands out one
 * shared instance that getSettingsDialog creates on first use. Close only hides the dialog, so
 * later calls show the same dialog and the same Settings panel with their state intact.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class SettingsDialog
extends JDialog
implements ActionListener
{

    /**
     * Created by the first getSettingsDialog call; the parent passed then stays the owner for the
     * dialog's whole life.
     */
    private static SettingsDialog singletonInstance;

    boolean isOK;

    JButton buttonClose;
    
    Settings contentPanel;
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());

    private SettingsDialog(Frame inParent) {
        // Modal: setVisible(true) blocks the caller until Close hides the dialog.
        super(inParent, true);
        
        setTitle(ResourceBundleHelper.getString(bundle, "Settings") );
        setSize(640,480);
        setResizable(true);

        getContentPane().setLayout(new BorderLayout(0, 0));

        contentPanel = new Settings();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 10, 4));
        // Label text and mnemonic come from the same Close bundle entry: Mnemonic strips the
        // marker for the text and reads the key from it.
        buttonClose = new JButton(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "Close")));
        buttonClose.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "Close")));

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(buttonClose);
        
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        buttonClose.addActionListener(this);

        validate();
    }
    public static SettingsDialog getSettingsDialog(Frame parent) {
        if (singletonInstance == null) {
            // A null parent gets a new, never shown JFrame as owner; later calls ignore their
            // parent argument.
            if (parent == null)
                singletonInstance = new SettingsDialog(new JFrame());
            else
                singletonInstance = new SettingsDialog(parent);
        }
        return singletonInstance;
    }
    public void actionPerformed(ActionEvent event) {
        Object object = event.getSource();
        if (object == buttonClose)
            doClose(event);
    }
    void doClose(ActionEvent event) {
        setVisible(false);
    }
    public static void main(String[] args) {
        // Builds a separate instance outside the singleton, for opening the dialog on its own.
        SettingsDialog settingsDialog = new SettingsDialog(new JFrame());
        settingsDialog.setVisible(true);
    }
}
