package com.ixnovia.reports;

/**
 * Error of a report job or of one of its devices.
 */
public class ReportException extends Exception {

    public ReportException(String message) {
        super(message);
    }

    public ReportException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
