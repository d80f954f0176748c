/*
 * Unchecked exception for a missing field. Its message is the given text, then a colon, then the
 * field name.
 */
package com.ixnovia.plaant.sync;

/**
 * @see com.ixnovia.plaant.sync.FieldArray#getField(java.lang.String)
 */
public class NoSuchFieldException extends RuntimeException {

    private final String field;

    public NoSuchFieldException(String message, String field) {
        super(message + ':' + field);
        this.field = field;
    }

    public String getField() {
        return field;
    }
}
