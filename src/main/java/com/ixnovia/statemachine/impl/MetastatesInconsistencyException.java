package com.ixnovia.statemachine.impl;

/**
 * Thrown when stored metastates name a state the model does not have.
 */
public class MetastatesInconsistencyException extends com.ixnovia.statemachine.StateMachineException {

    public MetastatesInconsistencyException() {
        super();
    }

    public MetastatesInconsistencyException(String message) {
        super(message);
    }

    public MetastatesInconsistencyException(Throwable cause) {
        super(cause);
    }

    public MetastatesInconsistencyException(String message, Throwable cause) {
        super(message, cause);
    }
}
