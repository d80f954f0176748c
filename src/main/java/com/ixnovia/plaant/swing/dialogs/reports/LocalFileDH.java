/*
 * Builds a Swing form with a file-name field and a button that opens a save-mode file dialog and
 * writes the chosen path into the field. putParams stores the field text under FileName and keeps
 * that map as params, and validate then requires that entry to be non-empty. No HTML controls or
 * parameter names are offered; both methods return null. The dialog passed to the constructor
 * supplies the parent window for the file dialog.
 */
package com.ixnovia.plaant.swing.dialogs.reports;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LocalFileDH implements DestHandler {
    JTextField paramFileName;
    JPanel controlGrid;
    /**
     * Its parent is cast to Frame to own the file dialog, so it must be a Frame when the button is
     * pressed.
     */
    ReportSelectDialog dlg;
    ResourceBundle bundle;
    Map params;

    public LocalFileDH(ReportSelectDialog dlg) {
        super();
        this.dlg = dlg;
    }

    public JPanel prepareControls() {
        // The panel, field and button are created once; later calls return the same panel.
        if (controlGrid != null) return controlGrid;
        controlGrid = new JPanel();
        controlGrid.setLayout(new java.awt.GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx = 0;
        constraints.gridy = 0;
        controlGrid.add(new javax.swing.JLabel(ResourceBundleHelper.getString(bundle, "FileName") + ": ", javax.swing.JLabel.LEFT), constraints);
        paramFileName = new JTextField();
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 1;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 0;
        controlGrid.add(paramFileName, constraints);
        // Adds the button as row 1, below the label and field in row 0.
        insertFileButton(constraints);
        return controlGrid;
    }

    private void insertFileButton(GridBagConstraints constraints) {
        final JButton fb = new JButton(ResourceBundleHelper.getString(bundle, "ChooseFile"));
        fb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The owner comes from the dialog's parent at click time; a parent that is not a
                // Frame causes a ClassCastException here.
                FileDialog chooser = new FileDialog((Frame)dlg.getParent());
                chooser.setMode(FileDialog.SAVE);
                // FileDialog is modal, so this call returns only after the user closes it.
                chooser.show();
                // getFile is null when the user cancels, and the field then keeps its previous
                // text.
                if (chooser.getFile() != null) {
                    // The path joins the directory, the platform separator and the file name; for
                    // example, directory D and file r.pdf give D + separator + r.pdf.
                    paramFileName.setText(chooser.getDirectory()+File.separator+chooser.getFile());
                }
            }
        });
        constraints.gridheight = 1;
        // Spans both columns; fill NONE keeps the button at its preferred size instead of
        // stretching it.
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.weightx = 1;
        constraints.weighty = 0.0;
        constraints.gridx = 0;
        constraints.gridy = 1;
        controlGrid.add(fb, constraints);
    }

    /**
     * Needs prepareControls first; the map then becomes params, so validate checks this text.
     */
    public void putParams(Map map) {
        map.put("FileName", paramFileName.getText());
        params = map;
    }

    public String toString() {
        return ResourceBundleHelper.getString(bundle, "LocalFile");
    }

    public DestEnum getDestType() {
        return DestEnum.LOCAL_FILE;
    }

    /**
     * Returns null: this destination has no HTML form.
     */
    public String prepareHtmlControls() { return null; }

    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public String[] getParamNames() {
        // Returns null rather than an empty array, so callers must check for null.
        return null;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    /**
     * Only checks that FileName is present and non-empty, under the Msg0024 heading with Msg0045;
     * the path itself is not checked. The value is cast to String.
     */
    public void validate() throws ValidationException {
        boolean errors = false;
        ValidationException vex = new ValidationException(ResourceBundleHelper.getString(bundle, "Msg0024"));
        String fileName = (String) params.get("FileName");
        if (fileName == null ||  fileName.length() == 0) {
            errors = true;
            vex.addField("FileName", ResourceBundleHelper.getString(bundle, "FileName"), ResourceBundleHelper.getString(bundle, "Msg0045"), false);
        }
        if (errors)
            throw vex;
    }

    /**
     * Toggles only the text field; the choose-file button stays enabled.
     */
    public void enableControls(boolean e) {
        paramFileName.setEnabled(e);
    }
}
