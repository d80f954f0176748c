/*
 * Checked failure of an activity's template or execute call, built from a message or a cause.
 */
package com.ixnovia.active;

public class ExecutableActivityException extends Exception {
    public ExecutableActivityException(String message) {
        super(message);
    }

    public ExecutableActivityException(Throwable cause) {
        super(cause);
    }
}
