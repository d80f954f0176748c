package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.reports.apimodel.ServerConfig;
import com.ixnovia.reports.util.PrinterList;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Server configuration: the given reports folder and the printers the server JVM sees.
 */
public class DefaultServerConfig implements ServerConfig, Serializable {

    private final String reportsFolder;
    private final List printers;

    /**
     * The printers are listed once, when the configuration is made on the server.
     */
    public DefaultServerConfig(String reportsFolder) {
        this.reportsFolder = reportsFolder;
        this.printers = Arrays.asList(new PrinterList().getList());
    }

    public String getReportsFolder() {
        return reportsFolder;
    }

    public List getPrinters() {
        return printers;
    }
}
