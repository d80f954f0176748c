package com.ixnovia.marshalling;

/**
 * Thrown when an object cannot be turned into XML or rebuilt from it.
 */
public class MarshallingException extends Exception {

    public MarshallingException(String message) {
        super(message);
    }

    public MarshallingException(String message, Throwable cause) {
        super(message, cause);
    }
}
