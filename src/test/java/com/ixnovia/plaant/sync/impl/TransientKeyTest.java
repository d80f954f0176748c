package com.ixnovia.plaant.sync.impl;

import com.ixnovia.plaant.sync.Domain;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TransientKeyTest {

    /** Keys made one after another, many of them in one millisecond, are all different. */
    @Test
    public void defaultKeysMadeInOneMillisecondDiffer() {
        Domain domain = new DomainImpl("com.ixnovia.erp.sales.Order");
        Set keys = new HashSet();
        for (int i = 0; i < 1000; i++) {
            keys.add(new TransientKey(domain));
        }
        assertEquals(1000, keys.size());
    }
}
