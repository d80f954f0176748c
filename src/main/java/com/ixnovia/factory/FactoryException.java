package com.ixnovia.factory;

/**
 * Thrown by a GenericFactory that cannot create the requested object.
 */
public class FactoryException extends Exception {

    public FactoryException(String msg) {
        super(msg);
    }

    public FactoryException(Throwable cause) {
        super(cause);
    }
}
