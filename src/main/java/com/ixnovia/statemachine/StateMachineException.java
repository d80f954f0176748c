/*
 * Checked base of the state machine errors, extended by the registry and metastate exceptions;
 * each constructor hands message and cause unchanged to Exception.
 */
package com.ixnovia.statemachine;

/**
 * Base of the state machine exceptions.
 */
public class StateMachineException extends Exception {

    public StateMachineException() {
        super();
    }

    public StateMachineException(String message) {
        super(message);
    }

    public StateMachineException(Throwable cause) {
        super(cause);
    }

    public StateMachineException(String message, Throwable cause) {
        super(message, cause);
    }
}
