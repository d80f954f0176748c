/*
 * Buffers written bytes in memory and copies them into the given BinaryData with setContent only
 * when close runs, so nothing written reaches the data until the stream is closed.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.plaant.desk.BinaryData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * <p>
 * Works with PlaantBinaryField
 */
public class PlaantBinaryFieldOutputStream extends ByteArrayOutputStream {

    protected BinaryData data;

    public PlaantBinaryFieldOutputStream(BinaryData data) {
        super();
        this.data = data;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.OutputStream#close()
     */
    public void close() throws IOException {
        super.close();
        byte[] content = toByteArray();
        data.setContent(content);
    }

}
