package com.ixnovia.plaant.swing;

/**
 * Portal Footer model
 */
public class StatusModel
{
    /** View for this model */
    StatusView statusView;

    /**
     *  Add view
     */
    public void setView( StatusView inView )
        { statusView = inView; }
}
