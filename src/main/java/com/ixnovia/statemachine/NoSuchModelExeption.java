package com.ixnovia.statemachine;

/**
 * Thrown when no state machine model of the given id is registered.
 */
public class NoSuchModelExeption extends Exception {

    public NoSuchModelExeption() {
        super();
    }

    public NoSuchModelExeption(String message) {
        super(message);
    }

    public NoSuchModelExeption(Throwable cause) {
        super(cause);
    }

    public NoSuchModelExeption(String message, Throwable cause) {
        super(message, cause);
    }
}
