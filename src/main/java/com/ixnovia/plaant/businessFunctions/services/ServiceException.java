package com.ixnovia.plaant.businessFunctions.services;

/**
 * A failure of a business service, carrying the exception of the bean or lookup behind it.
 */
public class ServiceException extends Exception {

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
