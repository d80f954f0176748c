package com.ixnovia.plaant.www.model.view;

import com.ixnovia.plaant.www.model.DeskTableModel;

import java.util.ResourceBundle;

/**
 * View helper of a desk table model for the table pages.
 */
public class DeskTableView {
    private DeskTableModel tableModel;
    private ResourceBundle bundle;

    public DeskTableView(DeskTableModel tableModel) {
        this.tableModel = tableModel;
    }

    public DeskTableModel getTableModel() {
        return tableModel;
    }

    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public ResourceBundle getBundle() {
        return bundle;
    }
}
