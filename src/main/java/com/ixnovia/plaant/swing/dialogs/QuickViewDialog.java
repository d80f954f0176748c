/*
 * Shows a block of HTML text, read-only and scrollable, in a modal dialog. The constructor builds
 * the whole window, and the Close button, the Escape key and closing the window each just hide it.
 * There is no result to read back. The title and the button label come from the client resource
 * bundle.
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
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

/**
 * A simple dialog for displaying text
 */
public class QuickViewDialog extends JDialog {
    
    public QuickViewDialog(Frame parent, String text) {
        super(parent, true);
        // The bundle field is declared at the end, but field initializers run before this body, so
        // it is already loaded here.
        setTitle(ResourceBundleHelper.getString(bundle, "QuickView"));
        setResizable(true);
        getContentPane().setLayout(new BorderLayout(0, 0));
        JPanel contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPanel.setLayout(new BorderLayout(0, 0));
        textPane = new JTextPane();
        textPane.setEditable(false);
        textPane.setMinimumSize(new Dimension(500, 200));
        // The content type is set before setText so that the text is parsed as HTML rather than
        // shown as plain markup.
        textPane.setContentType("text/html");
        textPane.setText(text);
        JScrollPane scrollPane = new JScrollPane(textPane);
        contentPanel.add(scrollPane);
        buttonClose = new JButton();
        buttonClose.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonClose")));
        buttonClose.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonClose")));
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(buttonClose);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        // Escape is bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so it hides the dialog
        // whichever component has focus.
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        Action escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false); // escape pressed
            }
        };
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", escapeAction);

        // One listener hides the dialog on window close and another on the Close button; none of
        // the paths dispose it.
        SymWindow aSymWindow = new SymWindow();
        addWindowListener(aSymWindow);
        SymAction aActions = new SymAction();
        buttonClose.addActionListener(aActions);
        // pack sizes the window from its contents before setLocationRelativeTo uses that size to
        // place it.
        pack();
        setLocationRelativeTo(parent);
    }

    private void EnableButtons() {
    }

    /**
     * Acts only on closing events whose source is this dialog.
     */
    class SymWindow extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            if (object == QuickViewDialog.this)
                doCloseWindow(event);
        }
    }

    void doCloseWindow(WindowEvent event) {
        this.setVisible(false);
    }


    /**
     * Acts only when the source is the Close button.
     */
    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == buttonClose)
                doClose(event);
        }
    }

    private void doClose(ActionEvent event) {
        this.setVisible(false);
    }
    
    private JTextPane textPane;	
    private JButton buttonClose;
    /**
     * Loaded with the client bundle name and locale from Environment.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale()); 
}
