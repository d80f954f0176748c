package com.ixnovia.reports.apimodel;

/**
 * Setter of the properties every reports element has.
 */
public interface ReportsElementSetter extends Setter {

    public void setName(String name) throws SetterException;

    public void setBundleKey(String bundleKey) throws SetterException;

    public void setModel(ReportsModel model) throws SetterException;
}
