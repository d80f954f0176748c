package com.ixnovia.plaant.sync.checkers;

/**
 * Implementors of this interface can be used to be notified about errors found
 * during container checks
 */
public interface CheckerHandler {
    
    /**
     * Notifies an error to this handler
     * @param errorMessage user-friendly description of the error
     */
    void error(String errorMessage);
    
}
