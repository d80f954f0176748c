package com.ixnovia.reports.apimodel;

/**
 * Changes one element of the model; released when the changes are done.
 */
public interface Setter {

    public void release() throws ReleaseSetterException;
}
