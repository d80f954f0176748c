package com.ixnovia.security.impl;

/**
 * Thrown when no identity of the given name exists.
 */
public class NoSuchUserException extends Exception {

    public NoSuchUserException() {
        super();
    }

    public NoSuchUserException(String message) {
        super(message);
    }

    public NoSuchUserException(Throwable cause) {
        super(cause);
    }

    public NoSuchUserException(String message, Throwable cause) {
        super(message, cause);
    }
}
