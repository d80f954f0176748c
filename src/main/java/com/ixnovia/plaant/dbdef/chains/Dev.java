/*
 * Minimal device element that records only the implementing class name.
 */
package com.ixnovia.plaant.dbdef.chains;

import com.ixnovia.reports.apimodel.Device;
import com.ixnovia.reports.apimodel.Params;
import com.ixnovia.reports.apimodel.ReportsModelException;

public class Dev extends AbstractReportsElement implements Device {

    final String className;

    public Dev(String className) {
        this.className = className;
    }

    /**
     * No parameters are held here; per-use parameters live in the DevRef that points at this
     * device.
     */
    public Params getParams() throws ReportsModelException {
        return null;
    }

    public String getClassName() {
        return className;
    }
}
