package com.ixnovia.plaant.sync;

/**
 * Thrown if an exception occurs in the synchronization process.
 */
public class SynchronizingException extends Exception {

    /**
     * Checked, unlike NoSuchFieldException, so callers must declare or catch it.
     */
    public SynchronizingException() {
        super();
    }

    public SynchronizingException(String message) {
        super(message);
    }

    public SynchronizingException(String message, Throwable cause) {
        super(message, cause);
    }

    public SynchronizingException(Throwable cause) {
        super(cause);
    }
}
