package com.ixnovia.reports.apimodel;

/**
 * Raised when a reports model document cannot be read.
 */
public class ReportsModelFactoryException extends ReportsModelException {

    public ReportsModelFactoryException(String message) {
        super(message);
    }

    public ReportsModelFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
