/*
 * Holds a layer's model and wires three child triads: content, control and status. Each triad is
 * built as a new model, view and controller, with the view set on both the model and the
 * controller and this object as the controller's parent. The build methods only return the new
 * controller; storing it takes the matching setter. Events climb upward to the
 * LayerManagerController parent: control events always, content events only when they are edit
 * events.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.ui.table.LayerModel;

/**
 * Base class for layer controllers.
 */

public class LayerController {
    LayerModel layerModel;
    LayerManagerController parentController;
    ContentController contentController;
    ControlController controlController;
    StatusController statusController;

    /**
     * Needs setModel to have been called first, since the content view is named from layerModel's
     * desk name. The local variable shadows the field, which stays unchanged.
     */
    public ContentController buildContentController() {
        ContentController contentController =
        new ContentController();
        ContentModel contentModel =
        new ContentModel();
        ContentView contentView =
        new ContentView(layerModel.getDeskName());
        contentModel.setView(contentView);
        contentController.setModel(contentModel);
        contentController.setView(contentView);

        contentController.setParentController(this);

        return contentController;
    }

    public ContentController getContentController() {
        return contentController;
    }

    public void setContentController(ContentController inContentController) {
        contentController = inContentController;
    }

    public ControlController buildControlController() {
        ControlController controlController =
        new ControlController();
        ControlModel controlModel =
        new ControlModel();
        ControlView controlView =
        new ControlView();
        controlModel.setView(controlView);
        controlController.setModel(controlModel);
        controlController.setView(controlView);

        controlController.setParentController(this);

        return controlController;
    }

    public ControlController getControlController() {
        return controlController;
    }

    public void setControlController(ControlController inControlController) {
        controlController = inControlController;
    }

    protected StatusController buildStatusController() {
        StatusController statusController =
        new StatusController();
        StatusModel statusModel =
        new StatusModel();
        StatusView statusView =
        new StatusView();
        statusModel.setView(statusView);
        statusController.setModel(statusModel);
        statusController.setView(statusView);

        statusController.setParentController(this);

        return statusController;
    }

    public StatusController getStatusController() {
        return statusController;
    }

    public void setStatusController(StatusController inStatusController) {
        statusController = inStatusController;
    }

    public LayerModel getModel() {
        return layerModel;
    }

    public void setModel(LayerModel inModel) {
        layerModel = inModel;
    }

    public void setParentController(LayerManagerController inController) {
        parentController = inController;
    }

    /**
     * Requires setParentController to have been called first; the parent receives this controller
     * to push.
     */
    public void pushSelf() {
        parentController.pushLayer(this);
    }

    public void handleContentEvent(ContentEvent evt) {
        // Non-edit content events stop here and are not passed to the parent.
        if (evt.isEditEvent())
            parentController.handleContentEvent(evt);
    }

    public void handleControlEvent(ControlEvent evt) {
        parentController.handleControlEvent(evt);
    }

}
