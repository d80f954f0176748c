package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.ui.table.impl.AbstractRecordTableModel;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.Assume;
import org.junit.Test;

import static com.ixnovia.plaant.swing.SimpleClientSwingTest.await;
import static com.ixnovia.plaant.swing.SimpleClientSwingTest.onEdt;
import static org.junit.Assert.assertEquals;

/**
 * An interactive filter rule on the orders' Total (NUM): the client asks for its value, then shows
 * the orders that match.
 */
public class InteractiveFilterSwingTest {

    @Test(timeout = 180000)
    public void interactiveRuleOnANumberColumnAsksForItsValue() throws Exception {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        SimpleClientSwingTest.startAsAdministrator();
        JTable table = SimpleClientSwingTest.openDesk("Orders");
        final AbstractRecordTableModel rtm = (AbstractRecordTableModel) table.getModel();
        final MetadataImpl mtd = (MetadataImpl) rtm.getMetadata().clone();
        Filter filter = new Filter();
        // the value as the filter editor parses it: a Long for a whole number
        filter.addRule(new FilterRule(Filter.AND_OP, 0, mtd.getColumns().getColumn("total"), Filter.GREATER_CRIT,
                new Long(200), 0, true, false));
        mtd.setFilter(filter);
        // the wizard that asks for the value is modal
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                rtm.metadataChanged(mtd);
            }
        });
        final AbstractButton finish = (AbstractButton) await(AbstractButton.class, null, "Finish");
        onEdt(new Runnable() {
            public void run() {
                finish.doClick();
            }
        });
        // orders 1 and 3 (488.60 and 249.00) are above 200
        final int[] rows = new int[1];
        for (int i = 0; i < 100 && rows[0] != 2; i++) {
            Thread.sleep(200);
            onEdt(new Runnable() {
                public void run() {
                    rows[0] = rtm.getRowCount();
                }
            });
        }
        assertEquals(2, rows[0]);
    }
}
