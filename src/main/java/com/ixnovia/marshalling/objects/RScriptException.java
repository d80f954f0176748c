package com.ixnovia.marshalling.objects;

/**
 * Thrown by a script call that fails.
 */
public class RScriptException extends Exception {

    public RScriptException(String message) {
        super(message);
    }

    /**
     * The failure of a call; the cause is the exception the call ended with.
     */
    public RScriptException(Callable callable, Throwable cause) {
        super("Call of " + callable + " failed: " + cause, cause);
    }
}
