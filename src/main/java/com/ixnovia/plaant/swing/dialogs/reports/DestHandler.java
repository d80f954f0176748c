/*
 * Declares what each report destination supplies: Swing or HTML input controls, a copy of their
 * values into a parameter map, validation of that map, its destination type and parameter names,
 * and a switch for enabling inputs.
 */
package com.ixnovia.plaant.swing.dialogs.reports;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.reports.persistence.DestEnum;

import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JPanel;

public interface DestHandler {
    public JPanel prepareControls();
    public String prepareHtmlControls();
    public void putParams(Map p0);
    public Map getParams();
    public void setParams(Map p0);
    public void validate() throws ValidationException;

    public DestEnum getDestType();
    public void setBundle(ResourceBundle p0);
    public String[] getParamNames();
    /**
     * this directive enables/disables all input elements
     * @param e availability
     */
    public void enableControls(boolean e);
}
