/*
 * Checked exception built from a message alone; it takes no cause.
 */
package com.ixnovia.active;

public class NoSuchActiveException extends Exception {
    public NoSuchActiveException(String message) {
        super(message);
    }
}
