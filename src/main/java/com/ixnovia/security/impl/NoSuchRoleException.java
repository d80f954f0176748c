package com.ixnovia.security.impl;

/**
 * Thrown when no role of the given name exists.
 */
public class NoSuchRoleException extends Exception {

    public NoSuchRoleException() {
        super();
    }

    public NoSuchRoleException(String message) {
        super(message);
    }

    public NoSuchRoleException(Throwable cause) {
        super(cause);
    }

    public NoSuchRoleException(String message, Throwable cause) {
        super(message, cause);
    }
}
