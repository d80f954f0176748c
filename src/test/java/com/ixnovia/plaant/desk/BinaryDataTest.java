package com.ixnovia.plaant.desk;

import javax.activation.MimeType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Binary values as the concurrent-change check of an update compares them: the value the client
 * holds and the one read again for the same row are equal; a newly imported file is not.
 */
public class BinaryDataTest {

    private static BinaryData read(Number pk) throws Exception {
        BinaryData data = new BinaryData(new MimeType("image/png"), "attach.png");
        data.setPrimaryKey(pk);
        data.setLength(515);
        return data;
    }

    @Test
    public void sameRowReadTwiceIsEqualAndANewFileIsNot() throws Exception {
        assertEquals(read(new Integer(1)), read(new java.math.BigDecimal(1)));
        BinaryData imported = new BinaryData(new MimeType("image/png"), "attach.png", new byte[515]);
        assertFalse(read(new Integer(1)).equals(imported));
    }
}
