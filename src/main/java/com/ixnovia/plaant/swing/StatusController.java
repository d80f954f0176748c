/*
 * Links a footer's view, model and parent layer controller; setView also hands this controller to
 * the view, so each side can reach the other.
 */
package com.ixnovia.plaant.swing;

/**
 * Footer controller
 */
public class StatusController
{
    /** Parameterizable view */
    StatusView statusView;

    /** Parameterizable model */
    StatusModel statusModel;

    /** Parent controller */
    LayerController parentController;

    /**
     *  Describes a view
     *  @return the view
     */
    public StatusView getView()
        { return statusView; }
    public void setView(StatusView inView)
    {
        // inView must not be null, since it is called right away.
        statusView = inView;
        statusView.setStatusController(this);
    }

    public StatusModel getModel()
        { return statusModel; }
    public void setModel(StatusModel inModel)
        { statusModel = inModel; }

    public void setParentController(LayerController inController)
        { parentController = inController; }
    public LayerController getParentController()
        { return parentController; }
}
