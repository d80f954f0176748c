package com.ixnovia.metadata.objecteditor;

/**
 * Raised when an object editor cannot show or change its object.
 */
public class ObjectEditorException extends Exception {

    public ObjectEditorException(String message) {
        super(message);
    }
}
