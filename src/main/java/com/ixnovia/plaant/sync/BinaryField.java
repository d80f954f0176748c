package com.ixnovia.plaant.sync;

/**
 * A field whose value is a BinaryValue; the setter accepts null.
 */
public interface BinaryField extends Field {

    /**
     * @param value may be <code>null</code>
     */
    void setBinaryValue(BinaryValue value);

    BinaryValue getBinaryValue();
}
