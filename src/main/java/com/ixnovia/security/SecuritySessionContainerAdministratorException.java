package com.ixnovia.security;

/**
 * Thrown when the administrator behind a security session cannot be set up.
 */
public class SecuritySessionContainerAdministratorException extends Exception {

    public SecuritySessionContainerAdministratorException() {
        super();
    }

    public SecuritySessionContainerAdministratorException(String message) {
        super(message);
    }

    public SecuritySessionContainerAdministratorException(Throwable cause) {
        super(cause);
    }

    public SecuritySessionContainerAdministratorException(String message, Throwable cause) {
        super(message, cause);
    }
}
