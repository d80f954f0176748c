package com.ixnovia.plaant.sync;

/**
 * The exception thrown when a container cannot read, write or pass on its records.
 */
public class ContainerException extends RuntimeException {

    public ContainerException(String msg) {
        super(msg);
    }

    public ContainerException(Throwable cause) {
        super(cause);
    }

    public ContainerException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
