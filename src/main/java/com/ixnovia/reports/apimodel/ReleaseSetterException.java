package com.ixnovia.reports.apimodel;

/**
 * Raised when a setter cannot be released.
 */
public class ReleaseSetterException extends SetterException {

    public ReleaseSetterException(String message) {
        super(message);
    }
}
