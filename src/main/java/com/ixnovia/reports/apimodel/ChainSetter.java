package com.ixnovia.reports.apimodel;

/**
 * Setter of a chain: its device references and its storage filter.
 */
public interface ChainSetter extends ReportsElementSetter {

    public void addDeviceReference(DeviceRef reference) throws SetterException;

    public void insertDeviceReference(int index, DeviceRef reference) throws SetterException;

    public void removeDeviceReference(DeviceRef reference) throws SetterException;

    public void setStorageFilter(String filter) throws SetterException;
}
