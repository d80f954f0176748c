/*
 * Makes every ReportsElementSetter operation a no-op, so concrete setters such as
 * InternalChain.ChSetter implement only the changes they accept. None of these methods throws or
 * changes any state.
 */
package com.ixnovia.plaant.dbdef.chains;

import com.ixnovia.reports.apimodel.ReleaseSetterException;
import com.ixnovia.reports.apimodel.ReportsElementSetter;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.SetterException;

/**
 * Helper abstraktna implementacia default behu metod pre ReportsElementSetter.
 *
 */
public abstract class AbstractReportsElementSetter implements ReportsElementSetter {
    public void setName(String name) throws SetterException {
    }

    public void setBundleKey(String bundleKey) throws SetterException {
    }

    public void setModel(ReportsModel model) throws SetterException {
    }

    public void release() throws ReleaseSetterException {
    }
}
