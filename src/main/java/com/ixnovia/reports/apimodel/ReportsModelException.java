package com.ixnovia.reports.apimodel;

/**
 * Base of the errors raised by the reports model.
 */
public class ReportsModelException extends Exception {

    public ReportsModelException(String message) {
        super(message);
    }

    public ReportsModelException(String message, Throwable cause) {
        super(message, cause);
    }
}
