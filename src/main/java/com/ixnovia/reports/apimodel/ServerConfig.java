package com.ixnovia.reports.apimodel;

import java.util.List;

/**
 * Where the server keeps printed reports and which printers it offers.
 */
public interface ServerConfig {

    public String getReportsFolder();

    /**
     * Names of the printers of the server.
     */
    public List getPrinters();
}
