/*
 * A no-input destination that returns new empty values instead of null. Each call yields a fresh
 * panel, an empty HTML string, a new empty map and a zero-length names array, while setters,
 * enableControls and validate do nothing.
 */
package com.ixnovia.plaant.swing.dialogs.reports;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.reports.persistence.DestEnum;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JPanel;

public class MemoryDH implements DestHandler {
    public MemoryDH() {
    }

    public JPanel prepareControls() {
        // A new panel is made on every call; nothing is cached.
        return new JPanel();
    }

    public String prepareHtmlControls() {
        return "";
    }

    public void putParams(Map map) {
    }

    public Map getParams() {
        return new HashMap();
    }

    public void setParams(Map params) {
    }

    public void validate() throws ValidationException {
    }

    public DestEnum getDestType() {
        return DestEnum.MEMORY;
    }

    public void setBundle(ResourceBundle bundle) {
    }

    public String[] getParamNames() {
        return new String[0];
    }

    public void enableControls(boolean e) {
    }
}
