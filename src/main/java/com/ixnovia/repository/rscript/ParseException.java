package com.ixnovia.repository.rscript;

/**
 * Thrown by the {@link Interpreter} when the script text is not a well-formed expression.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
