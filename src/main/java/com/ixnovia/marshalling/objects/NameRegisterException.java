package com.ixnovia.marshalling.objects;

/**
 * Thrown when a name of a {@link NameRegister} cannot be read or written.
 */
public class NameRegisterException extends Exception {

    public NameRegisterException(String message) {
        super(message);
    }
}
