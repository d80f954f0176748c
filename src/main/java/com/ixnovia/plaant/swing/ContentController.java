/*
 * Connects a content view, its model and a parent layer controller, routing each content event by
 * its type.
 */
package com.ixnovia.plaant.swing;

public class ContentController {
    ContentView contentView;
    ContentModel contentModel;
    LayerController parentController;

    public ContentController() {
    }

    public ContentView getView() {
        return contentView;
    }

    /**
     * Registers itself on the view so the view can reach the model and the parent layer through
     * this controller.
     */
    public void setView(ContentView inView) {
        contentView = inView;
        contentView.setContentController(this);
    }

    public ContentModel getModel() {
        return contentModel;
    }

    public void setModel(ContentModel inModel) {
        contentModel = inModel;
    }

    public void setParentController(LayerController inController) {
        parentController = inController;
    }

    /**
     * Control events go to the model, while edit and open events go up to the parent layer
     * controller. The checks are independent, and an event of any other type is dropped.
     */
    public void handleContentEvent(ContentEvent evt) {
        if (evt.isControlEvent()) {
            contentModel.handleContentEvent(evt);
        }
        if (evt.isEditEvent()) {
            parentController.handleContentEvent(evt);
        }
        if (evt.isOpenEvent()) {
            parentController.handleContentEvent(evt);
        }
    }

}
