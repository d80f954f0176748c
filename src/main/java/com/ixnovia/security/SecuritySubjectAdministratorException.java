package com.ixnovia.security;

/**
 * Thrown when the activities of a security subject cannot be administered.
 */
public class SecuritySubjectAdministratorException extends Exception {

    public SecuritySubjectAdministratorException() {
        super();
    }

    public SecuritySubjectAdministratorException(String message) {
        super(message);
    }

    public SecuritySubjectAdministratorException(Throwable cause) {
        super(cause);
    }

    public SecuritySubjectAdministratorException(String message, Throwable cause) {
        super(message, cause);
    }
}
