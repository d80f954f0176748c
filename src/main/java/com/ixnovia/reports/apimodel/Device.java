package com.ixnovia.reports.apimodel;

/**
 * A device, known by the name of its class.
 */
public interface Device extends ReportsElement {

    public String getClassName();

    public Params getParams() throws ReportsModelException;
}
