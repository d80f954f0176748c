/*
 * A destination with no inputs: it shows an empty panel, ignores parameter calls, and accepts
 * every input. getParams, getParamNames and prepareHtmlControls return null, so callers must
 * handle null.
 */
package com.ixnovia.plaant.swing.dialogs.reports;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JPanel;

public class LocalPrinterDH implements DestHandler {
    JPanel controlGrid;
    ResourceBundle bundle;

    public LocalPrinterDH() {
    }

    public JPanel prepareControls() {
        // The empty panel is created once and reused.
        if (controlGrid != null) return controlGrid;
        controlGrid = new JPanel();
        return controlGrid;
    }

    public void putParams(Map map) {
    }

    public String toString() {
        return ResourceBundleHelper.getString(bundle, "LocalPrinter");
    }

    public DestEnum getDestType() {
        return DestEnum.LOCAL_PRINTER;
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
        // Always null, even after setParams, because setParams discards its argument.
        return null;
    }

    public void setParams(Map params) {
    }

    public void validate() throws ValidationException {
    }

    public void enableControls(boolean e) {
    }
}
