package com.ixnovia.plaant.sync;

/**
 * Synchronizes data from an exporter into a merger.
 */
public interface Synchronizer {

    /**
     * Moves records from exporter to merger; failures propagate as ContainerException.
     */
    void synchronize(Exporter exporter, Merger merger) throws ContainerException;
}
