package com.ixnovia.reports.apimodel;

/**
 * A report: devices run one after the other, each reading the blocks of the one before. The
 * storage filter names the form the finished report is stored in.
 */
public interface Chain extends ReportsElement {

    public DeviceRef[] getDeviceReferences();

    public String getStorageFilter();
}
