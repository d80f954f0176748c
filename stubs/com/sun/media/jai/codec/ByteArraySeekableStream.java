/*
 * Stand-in for com.sun.media.jai.codec.ByteArraySeekableStream of the Java Advanced Imaging
 * library (not served by any registry): a stream over a byte array.
 */
package com.sun.media.jai.codec;

import java.io.ByteArrayInputStream;

public class ByteArraySeekableStream extends ByteArrayInputStream {

    public ByteArraySeekableStream(byte[] src) {
        super(src);
    }
}
