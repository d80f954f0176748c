package com.ixnovia.statemachine;

/**
 * Thrown when the model registry cannot be read or changed.
 */
public class StateMachineRegistryException extends StateMachineException {

    public StateMachineRegistryException() {
        super();
    }

    public StateMachineRegistryException(String message) {
        super(message);
    }

    public StateMachineRegistryException(Throwable cause) {
        super(cause);
    }

    public StateMachineRegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
