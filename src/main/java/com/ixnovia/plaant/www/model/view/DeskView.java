package com.ixnovia.plaant.www.model.view;

import com.ixnovia.plaant.www.model.DeskModel;

import java.util.ResourceBundle;

/**
 * View helper of a desk model for the desk pages.
 */
public class DeskView {
    private DeskModel deskManModel;
    private ResourceBundle bundle;

    public void setDeskManModel(DeskModel model) {
        deskManModel = model;
    }

    public DeskModel getDeskManModel() {
        return deskManModel;
    }

    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public ResourceBundle getBundle() {
        return bundle;
    }
}
