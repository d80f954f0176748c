package com.ixnovia.model;

/**
 * Thrown when a state condition expression cannot be parsed.
 */
public class StateConditionException extends Exception {

    public StateConditionException() {
        super();
    }

    public StateConditionException(String message) {
        super(message);
    }

    public StateConditionException(Throwable cause) {
        super(cause);
    }

    public StateConditionException(String message, Throwable cause) {
        super(message, cause);
    }
}
