package com.ixnovia.marshalling.objects.impl;

/**
 * Thrown when a value cannot be mapped between its script and Java forms.
 */
public class JavaMapperException extends Exception {

    public JavaMapperException(String message) {
        super(message);
    }
}
