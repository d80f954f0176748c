package com.ixnovia.active;

/**
 * Failure of a session operation; unchecked, as session methods do not declare it.
 */
public class ActiveSessionException extends RuntimeException {
    public ActiveSessionException(Throwable cause) {
        super(cause);
    }
}
