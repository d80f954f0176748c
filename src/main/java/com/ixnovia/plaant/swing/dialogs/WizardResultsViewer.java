/*
 * Shows the text of a WizardMessage, the result of a business function, in a modal, resizable
 * dialog with a read-only monospaced text area. OK hides the dialog with isOK set true; Escape and
 * closing the window hide it with isOK false, so a caller reads isOK once the modal display
 * returns. When constructed with externalViewer true, an extra button writes the same text to a
 * temporary file and starts an external command on that file, read from a system property.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.businessFunctions.WizardMessage;
import com.ixnovia.util.Log;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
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
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Dialog showing the result message of a business function.
 */

public class WizardResultsViewer extends JDialog {
    /**
     * Page length handed to printReport by doExternalView.
     */
    private final int PAGE_SIZE = 60;
    /**
     * Set by doOK and doCancel just before the dialog hides.
     */
    public boolean isOK = false;

    private JButton btnCancel = null;
    private JButton btnOK = null;
    private JButton btnExtViewer = null;

    private JPanel contentPanel = null;
    /**
     * Owner frame, used to centre the dialog and to parent the error dialogs from printReport.
     */
    private Frame parent = null;

    private ResourceBundle bundle = ResourceBundle.getBundle(
             Environment.get().getClientBundleName(),
             Environment.get().getLocale());

    private WizardMessage wmsg = null;
    /**
     * When false, btnExtViewer is never created and stays null; each place that adds or wires it
     * is guarded by this flag.
     */
    private boolean externalViewer = false;

    public WizardResultsViewer(Frame parent, WizardMessage wmsg, boolean externalViewer) {
        // Modal: showing the dialog blocks the caller until it is hidden.
        super (parent, true);
        this.parent = parent;
        this.wmsg = wmsg;
        this.externalViewer = externalViewer;
        setTitle(ResourceBundleHelper.getString(bundle, "BusinessFunctionResult"));

        setResizable(true);

        getContentPane().setLayout(new BorderLayout(0,0));

        contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        contentPanel.setLayout(new BorderLayout());

        // Reads wmsg, so it must follow the field assignments above.
        buildContentPanel();

        btnCancel = new JButton();
        btnCancel.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
        btnCancel.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
        btnOK = new JButton();
        btnOK.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonOK")));
        btnOK.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonOK")));

        if (externalViewer) {

             btnExtViewer = new JButton();
             btnExtViewer.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "EditBinData")));
             btnExtViewer.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "EditBinData")));
        }

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));

        if (externalViewer)
             buttonPane.add(btnExtViewer);

        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(btnOK);

        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        // Escape is bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so it cancels whichever
        // component has focus.
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        Action escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        };

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                     .put(escape, "ESCAPE");

        getRootPane().getActionMap().put("ESCAPE", escapeAction);

        SymWindow aSymWindow = new SymWindow();
        this.addWindowListener(aSymWindow);
        SymAction aActions = new SymAction();
        btnOK.addActionListener(aActions);
        btnCancel.addActionListener(aActions);
        if (externalViewer)
             btnExtViewer.addActionListener(aActions);

        // pack sizes the dialog around the 50-column, 15-row text area and the button row.
        pack();

        this.setLocationRelativeTo(parent); // center on the parent
    }


    /**
     * Closing the window from its frame counts as a cancel, so isOK ends false.
     */
    class SymWindow extends WindowAdapter {
        @Override
        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            if (object == WizardResultsViewer.this) {
                doCancel();
            }
        }
    }


    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == btnOK) {
                doOK();
            }
            else if (object == btnCancel) {
                doCancel();
            }
            else if (object == btnExtViewer) {
                doExternalView();
            }
        }
    }


    void doOK() {
        isOK = true;
        // Hides rather than disposes, so the caller can still read isOK after the modal display
        // returns.
        this.setVisible(false);
    }


    void doCancel() {
        isOK = false;
        this.setVisible(false);

    }


    void doExternalView() {
        printReport(wmsg, PAGE_SIZE);
    }


    private void buildContentPanel() {

        // Shows wmsg.toString(); caret position 0 keeps the view scrolled to the first line.
        JTextArea jta = new JTextArea(wmsg.toString());
        jta.setColumns(50);
        jta.setRows(15);
        jta.setCaretPosition(0);
        jta.setEditable(false);
        jta.setFont(new Font("Monospaced", Font.PLAIN, 12));

        JScrollPane scroller = new JScrollPane(jta);

        contentPanel.add(scroller, BorderLayout.CENTER);
    }


    /**
     * Writes the message text to a new temporary file, then runs the configured command with the
     * file path as its last argument. A failure while writing shows an error and returns before
     * any command runs; a failure launching the command is only shown in an error dialog.
     */
    public void printReport(WizardMessage wmsg, int pageSize) {

        FileWriter fw = null;
        String fileName = null;

        try {

            // createTempFile builds the name from the prefix Plaant, a generated middle part and
            // the suffix .txt, in the default temporary directory.
            File repFil = File.createTempFile("Plaant", ".txt");
            fileName = repFil.getAbsolutePath();

            fw = new FileWriter(repFil);

            StringBuffer sbr = new StringBuffer();

            boolean first = true;

            fw.write(wmsg.toString());

        }
        catch (FileNotFoundException ex) {
            MessageDialog.error(ex, parent);
            return;
        }
        catch (Exception ex) {
            Log.err(ex);
            MessageDialog.error(ex, parent);
            return;
        }
        finally {
            // Closing here flushes the written text to the file before the command below is
            // started.
            try { fw.close(); } catch (Exception ex) { Log.err(ex); }
        }

        try {
            // Read from the plaant.bindata.start.cmd system property, falling back to the built-in
            // default when it is unset.
            String cmdC = System.getProperty("plaant.bindata.start.cmd", "c:\\windows\\start.exe");
            // The command setting is split on whitespace; the file path is passed as a single
            // argument, even when it contains spaces.
            String[] cmdParts = cmdC.trim().split("\\s+");
            // One extra slot holds the path: a setting of viewer --wait gives cmdParts of length 2
            // and cmdArray [viewer, --wait, path].
            String[] cmdArray = new String[cmdParts.length + 1];
            System.arraycopy(cmdParts, 0, cmdArray, 0, cmdParts.length);
            cmdArray[cmdParts.length] = fileName;
            // exec starts the process and returns without waiting for it to finish.
            Runtime.getRuntime().exec(cmdArray);
        }
        catch (Exception ex) {
            MessageDialog.error(ex, parent);
        }
    }

}
