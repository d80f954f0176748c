/*
 * A report destination handler that sends output to a server printer chosen from a list given to
 * the constructor. prepareControls builds and caches a panel with a combo box filled from that
 * list. putParams copies the selected printer into the caller's map and keeps that map. The HTML
 * variant comes from a ServerPrinterDHWeb helper created on first request, and the bundle from
 * setBundle supplies the label and the display name. validate accepts every selection, so an empty
 * selection passes through as null.
 */
package com.ixnovia.plaant.swing.dialogs.reports;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.www.model.view.ServerPrinterDHWeb;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ServerPrinterDH implements DestHandler {
    public static final String[] PARAM_NAMES = { "Printer" };
    JComboBox printers;
    /**
     * Printer names; prepareControls casts each element to String, so any other element type fails
     * with a ClassCastException.
     */
    List printerList;
    JPanel controlGrid;
    ResourceBundle bundle;
    
    ServerPrinterDHWeb serverPrinterDHWeb;

    Map params;
    
    /**
     * The list is kept as given and is read only when the panel is first built, so later changes
     * to it reach the combo box only if they happen before that.
     */
    public ServerPrinterDH(List printers){
        this.printerList = printers;
    }

    public JPanel prepareControls() {
        // Returning the cached panel keeps the combo box, and its current selection, the same
        // across calls.
        if (controlGrid != null) {
            return controlGrid;
        }
        controlGrid = new JPanel();
        controlGrid.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx = 0;
        constraints.gridy = 0;

        controlGrid.add(new JLabel(ResourceBundleHelper.getString(bundle, "Printer") + ": ", JLabel.LEFT), constraints);

        JComboBox cb;
        printers = cb = new JComboBox();
        
        // Items are added in list order. An empty list gives an empty combo box, and a null list
        // fails here.
        for(Iterator i = printerList.iterator(); i.hasNext();){
            String printer = (String)i.next();
            cb.addItem(printer);
        }

        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        // Weight 1 with horizontal fill lets the combo box take the extra width, while the label
        // in column 0 keeps its size.
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 0;

        controlGrid.add(printers, constraints);

        return controlGrid;
    }

    public void putParams(Map map) {
        // getSelectedItem returns null when the combo box is empty, and that null is stored under
        // "Printer".
        map.put("Printer", printers.getSelectedItem());
        params = map;
    }

    public String toString() {
        return ResourceBundleHelper.getString(bundle, "ServerPrinter");
    }

    public DestEnum getDestType() {
        return DestEnum.SERVER_PRINTER;
    }

    public String prepareHtmlControls() {
        // The helper is created once and gets the bundle current at that time.
        if(serverPrinterDHWeb == null){
            serverPrinterDHWeb = new ServerPrinterDHWeb(this);
            serverPrinterDHWeb.setBundle(bundle);
        }
        return serverPrinterDHWeb.prepareHtmlControls();
    }
    
    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }
    
    public List getPrinterList() {
        return printerList;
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
     * No checks are made, so any selection, including none, is accepted.
     */
    public void validate() throws ValidationException {
    }
    
    public void enableControls(boolean enable){
        // printers is created in prepareControls, so that method must have run first.
        printers.setEnabled(enable);
    }
}
