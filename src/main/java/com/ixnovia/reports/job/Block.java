package com.ixnovia.reports.job;

import java.io.Serializable;

/**
 * A piece of report data handed from one device to the next and on to the destination.
 */
public class Block implements Serializable {

    private final byte[] bytes;

    public Block(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
