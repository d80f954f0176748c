package com.ixnovia.reports.apimodel;

/**
 * Raised when a setter cannot change its element.
 */
public class SetterException extends ReportsModelException {

    public SetterException(String message) {
        super(message);
    }
}
