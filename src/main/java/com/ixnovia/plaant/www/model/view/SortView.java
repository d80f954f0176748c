/*
 * Holds the resources for a sort page bound to a SortModel: the model passed at construction, plus
 * a bundle, model manager and desk model supplied through setters. Only the bundle can be read
 * back.
 */
package com.ixnovia.plaant.www.model.view;

import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.model.DeskModel;
import com.ixnovia.plaant.www.model.SortModel;

import java.util.ResourceBundle;

public class SortView {
    private ResourceBundle bundle;
    private ModelManager mm;
    private DeskModel dmm;
    private SortModel sortModel;

    public SortView(SortModel sortModel) {
        this.sortModel = sortModel;
    }

    public void setDmm(DeskModel model) {
        dmm = model;
    }

    public void setMm(ModelManager manager) {
        mm = manager;
    }

    /**
     * @return Returns the bundle.
     */
    public ResourceBundle getBundle() {
        return bundle;
    }

    /**
     * @param bundle
     *            The bundle to set.
     */
    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

}
