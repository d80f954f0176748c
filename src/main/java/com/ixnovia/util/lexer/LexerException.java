package com.ixnovia.util.lexer;

/**
 * Thrown by a Lexer for input it cannot split into tokens.
 */
public class LexerException extends Exception {

    public LexerException(String msg) {
        super(msg);
    }
}
