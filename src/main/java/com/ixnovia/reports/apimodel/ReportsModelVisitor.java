package com.ixnovia.reports.apimodel;

/**
 * Visitor over the elements of a reports model.
 */
public interface ReportsModelVisitor {

    public void visit(ReportsElement element, Object param) throws ReportsModelVisitorException;
}
