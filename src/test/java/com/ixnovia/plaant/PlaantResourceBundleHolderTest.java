package com.ixnovia.plaant;

import com.ixnovia.plaant.dbdef.DbBundles;

import java.util.Locale;

import org.junit.Test;

import static org.junit.Assert.assertNull;

public class PlaantResourceBundleHolderTest {

    /**
     * A database bundle present neither with the language suffix nor plain gives no bundle.
     */
    @Test
    public void aMissingDatabaseBundleGivesNoBundle() {
        assertNull(PlaantResourceBundleHolder.getBundle("NoSuchBundle", Locale.ENGLISH, true, new DbBundles()));
    }
}
