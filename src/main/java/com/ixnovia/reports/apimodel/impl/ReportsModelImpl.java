/*
 * Holds the chains that ReportsModelFactoryImpl adds in document order, and wraps device data in
 * DeviceParams when new parameters are asked for.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.plaant.dbdef.chains.DeviceParams;
import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.apimodel.Params;
import com.ixnovia.reports.apimodel.ReportsModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reports model read by ReportsModelFactoryImpl; the chains keep the order of the document.
 */
public class ReportsModelImpl implements ReportsModel, Serializable {

    final List chains = new ArrayList();

    public Chain[] getChains() {
        // Returns a fresh array, so callers cannot change the list through it.
        return (Chain[]) chains.toArray(new Chain[chains.size()]);
    }

    public Params newParams(DataObject data) {
        return new DeviceParams(data);
    }
}
