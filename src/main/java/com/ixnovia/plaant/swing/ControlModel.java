/*
 * Keeps the list of function actions and mirrors each addition or clearing to the control view, so
 * setView must be called before actions are added or removed.
 */
package com.ixnovia.plaant.swing;

import java.util.ArrayList;

import javax.swing.Action;

public class ControlModel {

    private ControlView controlView;
    private ArrayList functions = new ArrayList();

    public void setView(ControlView inView) {
        controlView = inView;
    }

    public void addFunctionAction(Action functionAction) {
        functions.add(functionAction);
        controlView.addFunctionAction(functionAction);
    }

    public void removeAllFunctions() {
        functions.clear();
        controlView.removeAllFunctions();
    }

    /**
     * Does nothing; control events passed here are ignored.
     */
    public void handleContentEvent(ControlEvent evt) {};

}
