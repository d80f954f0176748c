package com.ixnovia.reports.apimodel;

/**
 * Raised when a setter is asked of an element that cannot change.
 */
public class ImmutableElementException extends ReportsModelException {

    public ImmutableElementException(String message) {
        super(message);
    }
}
