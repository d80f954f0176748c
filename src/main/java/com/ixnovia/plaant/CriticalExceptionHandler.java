/*
 * Callback contract for code that must react to a critical exception.
 */
package com.ixnovia.plaant;

public interface CriticalExceptionHandler {
    public void handleException(Exception ex);
}
