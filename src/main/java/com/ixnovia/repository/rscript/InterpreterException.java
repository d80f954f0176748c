package com.ixnovia.repository.rscript;

/**
 * Thrown by the {@link Interpreter} when a well-formed expression cannot be evaluated, e.g. an
 * operator applied to values of the wrong kind or a division by zero.
 */
public class InterpreterException extends Exception {

    public InterpreterException(String message) {
        super(message);
    }
}
