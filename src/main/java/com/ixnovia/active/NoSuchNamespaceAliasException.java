/*
 * Checked exception built from a message alone, with no cause.
 */
package com.ixnovia.active;

public class NoSuchNamespaceAliasException extends Exception {
    public NoSuchNamespaceAliasException(String message) {
        super(message);
    }
}
