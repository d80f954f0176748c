/*
 * Gives unique keys value-based equality and hashing over their fields, leaving getFields and
 * getDomain to subclasses.
 */
package com.ixnovia.plaant.sync.impl;

import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.UniqueKey;

/** Default implementation of <code>UniqueKey</code>.
 *
 */
public abstract class AbstractKey implements UniqueKey {

    /*************************************************************************
     * Helper methods
     *************************************************************************/

    private static boolean fieldsAreEqual(final Field a, final Field b) {
        final Object avalue = a.getValue();
        final Object bvalue = b.getValue();
        // The same reference, including both null, counts as equal; otherwise a null value in a
        // never matches, and a non-null value is compared with equals.
        if (avalue != bvalue) {
            return avalue != null && avalue.equals(bvalue);
        }
        return true;
    }

    /*************************************************************************
     * Object overwrites
     *************************************************************************/

    public boolean equals(final Object obj) {
        if (obj instanceof UniqueKey) {
            final UniqueKey uniqueKey = (UniqueKey)obj;
            // Only this key's fields are walked: each must exist by local name in obj with an
            // equal value, and fields that only obj has are not looked at. A null field array
            // makes this key equal to any UniqueKey.
            final Field[] fields = getFields();
            if (fields != null) {
                for (int j = 0; j < fields.length; j ++) {
                    final Field sfield = fields[j];
                    final String localName = sfield.getLocalName();
                    if (uniqueKey.hasField(localName)) {
                        final Field ffield = uniqueKey.getField(localName);
                        if (!fieldsAreEqual(sfield, ffield)) {
                            return false;
                        }
                    }
                    else {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public int hashCode() {
        int i = 37;
        int h = getDomain().hashCode();
        final Field[] fields = getFields();
        if (fields != null) {
            // The multiplier grows by 37 per field even when a value is null, so position matters:
            // domain hash 5 and value hashes 2 and 3 give 5 + 37*2 + 1369*3 = 4186, with int
            // overflow wrapping silently.
            for (int j = 0; j < fields.length; j ++) {
                final Field sfield = fields[j];
                final Object value = sfield.getValue();
                if (value != null)   {h += i * value.hashCode();}
                i *= 37;
            }
        }
        return h;
    }

}
