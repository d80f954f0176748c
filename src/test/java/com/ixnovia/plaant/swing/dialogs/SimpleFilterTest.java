package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.env.SimpleEnvironment;
import com.ixnovia.plaant.metadata.MetadataImpl;

import java.awt.GraphicsEnvironment;
import java.util.Locale;

import org.junit.Assume;
import org.junit.Test;

import static org.junit.Assert.assertFalse;

/**
 * The simple filter dialog of a desk.
 */
public class SimpleFilterTest {

    @Test
    public void opensWhenNoColumnCanBeFilteredOn() throws Exception {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        Environment.set(new SimpleEnvironment() {
            public Locale getLocale() {
                return Locale.ENGLISH;
            }

            public DbBrowser getBrowser() {
                return null;
            }
        });
        // no filter rules and no sort-enabled column: the dialog starts without a column
        SimpleFilter dialog = new SimpleFilter(null, new MetadataImpl(), "x");
        assertFalse(dialog.fOK.isEnabled());
        dialog.dispose();
    }
}
