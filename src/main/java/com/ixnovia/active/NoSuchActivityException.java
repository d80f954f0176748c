/*
 * Checked exception built from either a message or a wrapped cause.
 */
package com.ixnovia.active;

public class NoSuchActivityException extends Exception {
    public NoSuchActivityException(String message) {
        super(message);
    }

    public NoSuchActivityException(Throwable cause) {
        super(cause);
    }
}
