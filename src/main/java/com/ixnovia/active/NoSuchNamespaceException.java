/*
 * Checked exception that carries only a message and no cause.
 */
package com.ixnovia.active;

public class NoSuchNamespaceException extends Exception {
    public NoSuchNamespaceException(String message) {
        super(message);
    }
}
