/*
 * Builds a one-row Swing form with a single fax number field, and serves an HTML form through
 * FaxDHWeb. putParams and validate do nothing, so the typed number is never written to a map and
 * every input passes. params changes only through setParams, and prepareControls must run before
 * enableControls.
 */
package com.ixnovia.plaant.swing.dialogs.reports;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.www.model.view.FaxDHWeb;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.GridBagConstraints;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class FaxDH implements DestHandler {
    JPanel controlGrid;
    JTextField faxnumber;
    ResourceBundle bundle;
    FaxDHWeb faxDHWeb;
    Map params;
    /**
     * Used both as the bundle key for the row label and as the only parameter name.
     */
    public static final String FAX = "Fax";
    public static final String[] PARAM_NAMES = new String[] {FAX};

    public FaxDH() {
    }

    public JPanel prepareControls() {
        // The panel and field are created once; later calls return the same panel.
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
        controlGrid.add(new javax.swing.JLabel(ResourceBundleHelper.getString(bundle, FAX) + ":", javax.swing.JLabel.LEFT), constraints);
        faxnumber = new JTextField();
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 1;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 0;
        controlGrid.add(faxnumber, constraints);

        return controlGrid;
    }

    /**
     * Leaves the caller's map unchanged and does not replace params.
     */
    public void putParams(Map map) {
    }

    public String toString() {
        return ResourceBundleHelper.getString(bundle, "Fax");
    }

    public DestEnum getDestType() {
        return DestEnum.FAX;
    }

    public String prepareHtmlControls() {
        if (faxDHWeb == null) {
            // Created once without a reference to this handler, and given the bundle only at
            // creation.
            faxDHWeb = new FaxDHWeb();
            faxDHWeb.setBundle(bundle);
        }
        return faxDHWeb.prepareHtmlControls();
    }

    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public String[] getParamNames() {
        return PARAM_NAMES;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    /**
     * Accepts every input, so this destination never raises a ValidationException.
     */
    public void validate() throws ValidationException {
    }

    /**
     * Needs prepareControls to have created the field first.
     */
    public void enableControls(boolean e) {
        faxnumber.setEnabled(e);
    }
}
