package com.ixnovia.plaant.sync;

import com.ixnovia.plaant.desk.BinaryDataState;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.activation.MimeType;

/**
 * The interface returned by the method {@link com.ixnovia.plaant.sync.BinaryField#getBinaryValue()}.
 */
public interface BinaryValue extends DataSource {

    /**
     * These redeclare the DataSource methods; getContent, getSize and getState are the additions.
     */
    String getContentType();

    String getName();

    /**
     * The streams are redeclared without IOException, so implementations cannot throw that checked
     * exception here.
     */
    InputStream getInputStream();

    OutputStream getOutputStream();

    MimeType getMimeType();

    /**
     * Returns the content of the binary value.
     */
    byte[] getContent();

    /**
     * Returns the size of the binary content.
     */
    int getSize();

    BinaryDataState getState();
}
