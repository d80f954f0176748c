package com.ixnovia.plaant.sync;

/**
 * The exception thrown when a record cannot be merged into the destination.
 */
public class MergerException extends ContainerException {

    public MergerException(Throwable cause) {
        super(cause);
    }
}
