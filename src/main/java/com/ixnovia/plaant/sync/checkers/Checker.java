package com.ixnovia.plaant.sync.checkers;

import com.ixnovia.plaant.sync.Container;

/**
 * Implementors of this interface can be used to evaluate consistency or
 * correctness of a container. When an error is found the checker has to inform
 * the {@link CheckerHandler} about. The nature of this error has to be described
 * in a user-friendly mode.
 */
public interface Checker {
    /**
     * Checks the passed container
     * @param container container to check
     * @param handler handler to be notified in case of errors 
     */
    public void check(Container container, CheckerHandler handler);
}
