package com.ixnovia.reports.apimodel;

/**
 * The use of a device in a chain, with the parameters it runs with.
 */
public interface DeviceRef extends ReportsElement {

    public Device getReferencedDevice();

    public Params getParams() throws ReportsModelException;

    public DeviceListenerRef[] getListeners() throws ReportsModelException;
}
