/*
 * Checks that removeReferencedRecord returns without throwing when the record's reference field is
 * newly constructed and holds nothing, even with both constructor arguments of the navigator null.
 */
package com.ixnovia.plaant.businessFunctions.impl;

import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.impl.RecordImpl;
import com.ixnovia.plaant.sync.impl.ReferenceFieldImpl;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RecordNavigatorImplTest {

    @Test
    public void removingAnEmptyReferenceDoesNothing() {
        Map fields = new HashMap();
        fields.put("customer", new ReferenceFieldImpl());
        Record order = new RecordImpl(null, "order", fields, 0);

        new RecordNavigatorImpl(null, null).removeReferencedRecord(order, "customer");
    }
}
