/*
 * Fills a new order's orderNo field with the next number of the ORDER numeric series when it is
 * null or empty, leaving a given number untouched. The series service is looked up through the
 * trigger context, so setTriggerContext must be called before onCreate.
 */
package com.ixnovia.erp.sales;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.TriggerContext;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.services.ServiceException;
import com.ixnovia.plaant.businessFunctions.services.numseries.NumericSeriesService;
import com.ixnovia.plaant.desk.EntityImpl;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.sync.Record;

/**
 * Trigger of the sample desk com.ixnovia.erp.sales.Order: a new order without a number gets the
 * next number of the numeric series ORDER.
 */
public class OrderEntity extends EntityImpl {

    public static final String SERIES = "ORDER";

    private TriggerContext triggerContext;

    public void setTriggerContext(TriggerContext tc) {
        this.triggerContext = tc;
    }

    public Record onCreate(Record rec) throws AddException, ValidationException {
        // The record must be a PlaantRecord; any other Record fails with ClassCastException.
        FieldConnector orderNo = ((PlaantRecord) rec).getConnector().getFieldConnector("orderNo");
        if (orderNo.getValue() == null || "".equals(orderNo.getValue())) {
            NumericSeriesService series = (NumericSeriesService)
                    triggerContext.getService(NumericSeriesService.class.getName());
            try {
                orderNo.setValue(series.execute(SERIES));
            } catch (ServiceException e) {
                // Wrapping the service failure as AddException makes the create fail instead of
                // saving an order without a number.
                throw new AddException(e);
            }
        }
        return rec;
    }
}
