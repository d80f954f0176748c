/*
 * Checks the default converter's string conversions for the integer, decimal, double and boolean
 * types. Valid text must parse, empty text must give null and bad text must throw. A value of a
 * different numeric class must be written in the target type's form.
 */
package com.ixnovia.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixnovia.plaant.sync.Datatypes;

import java.math.BigDecimal;

import org.junit.Test;

public class DatatypeConverterManagerNumbersTest {

    /**
     * One shared default manager serves every test; none of them changes it.
     */
    private final DatatypeConverterManager mgr = DatatypeConverterManager.getDefault();

    @Test
    public void integerValueEmptyAndBad() {
        assertEquals(new Integer(42), mgr.fromString(Datatypes.INTEGER, "42"));
        // Empty text means no value, so the result is null rather than an exception.
        assertNull(mgr.fromString(Datatypes.INTEGER, ""));
        try {
            // fail() is reached only if no NumberFormatException was thrown.
            mgr.fromString(Datatypes.INTEGER, "4x2");
            fail();
        } catch (NumberFormatException e) {
        }
    }

    @Test
    public void integerFromDecimalDropsFraction() {
        // A BigDecimal of 3.9 written as an integer must be truncated to 3, not rounded to 4.
        assertEquals("3", mgr.toString(Datatypes.INTEGER, new BigDecimal("3.9")));
    }

    @Test
    public void decimalFromDoubleKeepsItsDecimalText() {
        // The double 0.1 must give its short decimal text, not the long binary expansion. 1.2E7
        // must appear as plain digits without an exponent.
        assertEquals("0.1", mgr.toString(Datatypes.DECIMAL, new Double(0.1)));
        assertEquals("12000000", mgr.toString(Datatypes.DECIMAL, new Double(1.2E7)));
    }

    @Test
    public void doubleValueEmptyAndBad() {
        assertEquals(new Double(2.5), mgr.fromString(Datatypes.DOUBLE, "2.5"));
        assertNull(mgr.fromString(Datatypes.DOUBLE, ""));
        try {
            mgr.fromString(Datatypes.DOUBLE, "two");
            fail();
        } catch (NumberFormatException e) {
        }
    }

    @Test
    public void booleanValueEmptyAndBad() {
        assertEquals(Boolean.TRUE, mgr.fromString(Datatypes.BOOLEAN, "true"));
        // "0" is accepted as false while "yes" is rejected. NumberFormatException is a subclass of
        // IllegalArgumentException, so either one satisfies the catch below.
        assertEquals(Boolean.FALSE, mgr.fromString(Datatypes.BOOLEAN, "0"));
        assertEquals("false", mgr.toString(Datatypes.BOOLEAN, Boolean.FALSE));
        assertNull(mgr.fromString(Datatypes.BOOLEAN, ""));
        try {
            mgr.fromString(Datatypes.BOOLEAN, "yes");
            fail();
        } catch (IllegalArgumentException e) {
        }
    }
}
