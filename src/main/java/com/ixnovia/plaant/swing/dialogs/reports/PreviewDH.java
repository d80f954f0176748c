/*
 * Builds a one-row Swing form for a page count, starting from the saved Pages value or 3.
 * putParams writes the field text under Pages and keeps that map as params. validate then requires
 * the value to parse as an int, so putParams, which needs prepareControls first, must run before
 * validate.
 */
package com.ixnovia.plaant.swing.dialogs.reports;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.GridBagConstraints;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class PreviewDH implements DestHandler {
    JTextField paramPages;
    JPanel controlGrid;
    ResourceBundle bundle;
    /**
     * May still be null when prepareControls runs; that method checks for null, and validate does
     * not.
     */
    Map params;

    public PreviewDH() {
    }

    public JPanel prepareControls() {
        // The panel and field are built once, so the starting value is read from params only on
        // the first call.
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
        controlGrid.add(new javax.swing.JLabel(ResourceBundleHelper.getString(bundle, "Pages") + ": ", javax.swing.JLabel.LEFT), constraints);
        // Starts at the saved page count from params, or 3 pages when none is saved.
        String savedPages = params == null ? null : (String) params.get("Pages");
        // A non-null Pages value is cast to String.
        paramPages = new JTextField(savedPages != null ? savedPages : "3");
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 1;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 0;
        controlGrid.add(paramPages, constraints);
        return controlGrid;
    }

    /**
     * Every call overwrites Pages with the current text and makes the map the new params.
     */
    public void putParams(Map map) {
        map.put("Pages", paramPages.getText());
        params = map;
    }

    public String toString() {
        return ResourceBundleHelper.getString(bundle, "Preview");
    }

    public DestEnum getDestType() {
        return DestEnum.PREVIEW;
    }

    public String prepareHtmlControls() {
        return null;
    }

    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public String[] getParamNames() {
        return null;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    /**
     * Reads Pages from params under the Msg0024 heading. A missing or empty value adds Msg0045,
     * and text that is not an int adds Msg0004.
     */
    public void validate() throws ValidationException {
        boolean errors = false;
        ValidationException vex = new ValidationException(ResourceBundleHelper.getString(bundle, "Msg0024"));
        String pages = (String) params.get("Pages");
        if (pages == null || pages.length() == 0) {
            errors = true;
            vex.addField("Pages", ResourceBundleHelper.getString(bundle, "Pages"), ResourceBundleHelper.getString(bundle, "Msg0045"), false);
        }
        else {
            try {
                // Only the format is checked: "0" and "-5" pass, while "3.5", "abc" and values
                // above Integer.MAX_VALUE fail.
                Integer.parseInt(pages);
            }
            catch (NumberFormatException ex) {
                errors = true;
                vex.addField("Pages", ResourceBundleHelper.getString(bundle, "Pages"), ResourceBundleHelper.getString(bundle, "Msg0004"), false);
            }
        }
        if (errors)
          throw vex;
    }

    /**
     * Needs prepareControls to have created the field first.
     */
    public void enableControls(boolean e) {
        paramPages.setEnabled(e);
    }
}
