package com.ixnovia.plaant.swing;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import static com.ixnovia.plaant.swing.SimpleClientSwingTest.await;
import static com.ixnovia.plaant.swing.SimpleClientSwingTest.onEdt;
import static org.junit.Assert.assertEquals;

/**
 * Discard in the form of an order: the list shows the stored record again, not the edited one.
 */
public class ScreenFormDiscardSwingTest {

    @Test(timeout = 180000)
    public void discardRestoresTheRecordOfTheList() throws Exception {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        SimpleClientSwingTest.startAsAdministrator();
        // the second order (not paid), opened in the form tab as a double-click does
        final JTable table = SimpleClientSwingTest.openDesk("Orders");
        onEdt(new Runnable() {
            public void run() {
                table.setRowSelectionInterval(1, 1);
                ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, table)).setSelectedIndex(1);
            }
        });
        final JCheckBox paid = (JCheckBox) await(JCheckBox.class, null, null);
        final ScreenForm form = (ScreenForm) SwingUtilities.getAncestorOfClass(ScreenForm.class, paid);
        onEdt(new Runnable() {
            public void run() {
                paid.doClick();
            }
        });
        // the Discard button: its question is modal, so it is answered from here
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                form.doUndo();
            }
        });
        final AbstractButton yes = (AbstractButton) await(AbstractButton.class, null, "Yes");
        onEdt(new Runnable() {
            public void run() {
                yes.doClick();
            }
        });
        final Object[] value = new Object[1];
        onEdt(new Runnable() {
            public void run() {
                value[0] = table.getModel().getValueAt(1, 3);
            }
        });
        assertEquals(Boolean.FALSE, value[0]);
    }
}
