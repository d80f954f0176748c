/*
 * Read-only view of a BinaryData. Each getter delegates to the wrapped data, and getData exposes
 * the data itself so that PlaantBinaryField can take it over. Writing through this value is not
 * supported.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.desk.BinaryDataState;
import com.ixnovia.plaant.sync.BinaryValue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;

public class PlaantBinaryValue implements BinaryValue {

    protected BinaryData data;

    public PlaantBinaryValue(BinaryData data) {
        this.data = data;

    }

    public byte[] getContent() {
        return data.getContent();
    }

    /**
     * Each call returns a new stream that starts at the beginning of the current content.
     */
    public InputStream getInputStream() {
        return new ByteArrayInputStream(getContent());
    }

    public MimeType getMimeType() {
        return data.getMimeType();
    }

    public BinaryData getData() {
        return data;
    }

    public String getName() {
        return data.getName();
    }

    public int getSize() {
        return data.getLength();
    }
    
    public BinaryDataState getState() {
    	return data.getState();
    }
    

    /**
     * Uses the MimeType's full string form, including any parameters.
     */
    public String getContentType() {
        return this.getMimeType().toString();
    }

    public OutputStream getOutputStream() {
        throw new UnsupportedOperationException();
    }

}
