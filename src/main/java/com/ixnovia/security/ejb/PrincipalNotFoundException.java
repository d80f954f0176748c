package com.ixnovia.security.ejb;

/**
 * Thrown when a principal is not known to the user tree.
 */
public class PrincipalNotFoundException extends Exception {

    public PrincipalNotFoundException() {
        super();
    }

    public PrincipalNotFoundException(String message) {
        super(message);
    }

    public PrincipalNotFoundException(Throwable cause) {
        super(cause);
    }

    public PrincipalNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
