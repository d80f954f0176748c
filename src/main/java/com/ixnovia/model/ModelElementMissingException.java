package com.ixnovia.model;

/**
 * Thrown when a model refers to an element it does not contain.
 */
public class ModelElementMissingException extends RuntimeException {

    public ModelElementMissingException() {
        super();
    }

    public ModelElementMissingException(String message) {
        super(message);
    }

    public ModelElementMissingException(Throwable cause) {
        super(cause);
    }

    public ModelElementMissingException(String message, Throwable cause) {
        super(message, cause);
    }
}
