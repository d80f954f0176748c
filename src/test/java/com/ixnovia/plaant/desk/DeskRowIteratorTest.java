/*
 * Runs DeskRowIterator over an empty row list for a group report that sorts and groups by a city
 * column. The desk is a proxy that throws on every call, so any desk call would fail the test. The
 * first next() must return the total row with a count of zero, and the second must return null.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Group;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.metadata.SortRule;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Rows of a report grouped by its sort column, followed by the group summaries and the total.
 */
public class DeskRowIteratorTest {

    @Test
    public void aGroupReportWithNoRowsGivesOnlyItsTotal() throws Exception {
        Column city = new Column();
        city.setColumnName("city");
        city.setDbField(new DbField());
        Sort sort = new Sort();
        sort.addRule(new SortRule(city, false));
        Group group = new Group();
        // Grouping is enabled on city, the same column the sort rule uses.
        group.setGroupEnabled("city", true);
        group.setGroupReport(true);
        MetadataImpl mtd = new MetadataImpl();
        mtd.setSort(sort);
        mtd.setGroup(group);
        // with no rows the desk is never called
        Desk desk = (Desk) Proxy.newProxyInstance(Desk.class.getClassLoader(), new Class[] {Desk.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                throw new UnsupportedOperationException(method.getName());
            }
        });

        DeskRowIterator it = new DeskRowIterator(new ArrayList(), mtd, desk, false);

        // With no rows, the only row is the total, and its group count is 0.
        assertEquals(0, it.next().getGroupInfo().getCount());
        // After the total, the iterator returns null rather than throwing.
        assertNull(it.next());
    }
}
