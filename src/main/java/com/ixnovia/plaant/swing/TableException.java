package com.ixnovia.plaant.swing;

/**
 * An exception thrown by the components in com.ixnovia.plaant.swing package.
 */
public class TableException extends Exception {

    /**
     * Constructor.
     * 
     * @param inMessage
     *            Message associated with the exception.
     */
    public TableException(String inMessage) {
        super(inMessage);
    }

    /**
     * Constructor.
     * 
     * @param inCause
     *            Cause of the exception.
     */
    public TableException(Throwable inCause) {
        // The message becomes the cause's toString, and the cause is kept for its stack trace.
        super(inCause);
    }
}
