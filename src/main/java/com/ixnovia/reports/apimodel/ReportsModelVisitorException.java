package com.ixnovia.reports.apimodel;

/**
 * Raised by a visitor walking the reports model.
 */
public class ReportsModelVisitorException extends ReportsModelException {

    public ReportsModelVisitorException(String message) {
        super(message);
    }
}
