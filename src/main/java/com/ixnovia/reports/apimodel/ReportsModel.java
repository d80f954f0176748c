package com.ixnovia.reports.apimodel;

import com.ixnovia.marshalling.objects.DataObject;

/**
 * The reports a project declares: its chains.
 */
public interface ReportsModel {

    public Chain[] getChains();

    public Params newParams(DataObject data) throws ReportsModelFactoryException, ReportsModelVisitorException;
}
