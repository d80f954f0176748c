package com.ixnovia.plaant.swing;

/**
 * Listens to plugging operations for a mediator.
 */
public interface PlugListener
{
    /**
     * This method is activated when a new mediator is set.
     */
    void mediatorPlugged();

    /**
     * This method is activated when a mediator is unset.
     */
    void mediatorUnplugged();
}
