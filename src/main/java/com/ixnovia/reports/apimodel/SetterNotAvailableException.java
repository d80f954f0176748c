package com.ixnovia.reports.apimodel;

/**
 * Raised when an element offers no setter.
 */
public class SetterNotAvailableException extends ReportsModelException {

    public SetterNotAvailableException(String message) {
        super(message);
    }
}
