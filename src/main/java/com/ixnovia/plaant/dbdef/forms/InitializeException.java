package com.ixnovia.plaant.dbdef.forms;

/**
 * A form or form component cannot be built from its definition.
 */
public class InitializeException extends Exception {

    public InitializeException(String msg) {
        super(msg);
    }
}
