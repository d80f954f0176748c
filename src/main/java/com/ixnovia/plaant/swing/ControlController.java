/*
 * Holds a control view and model and forwards every control event unchanged to the parent layer
 * controller. Unlike ContentController, setView does not register this controller on the view, and
 * events never reach the model.
 */
package com.ixnovia.plaant.swing;

public class ControlController {
    ControlView controlView;
    ControlModel controlModel;
    LayerController parentController;

    public ControlController() {
    }

    public ControlView getView() {
        return controlView;
    }

    public void setView(ControlView inView) {
        controlView = inView;
    }

    public ControlModel getModel() {
        return controlModel;
    }

    public void setModel(ControlModel inModel) {
        controlModel = inModel;
    }

    public void setParentController(LayerController inController) {
        parentController = inController;
    }

    public void handleControlEvent(ControlEvent evt) {
        parentController.handleControlEvent(evt);
    }

}
