package com.ixnovia.reports.apimodel;

import com.ixnovia.marshalling.objects.DataObject;

/**
 * Parameters of a device, held as a data object.
 */
public interface Params extends ReportsElement {

    public DataObject getData();
}
