package com.ixnovia.reports.apimodel;

/**
 * A listener attached to a device reference.
 */
public interface DeviceListenerRef extends ReportsElement {
}
