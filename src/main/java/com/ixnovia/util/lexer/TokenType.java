package com.ixnovia.util.lexer;

/**
 * Type of a token. Types are compared by identity; each lexer defines its own as constants.
 */
public class TokenType {

    /** End of input. */
    public static final TokenType EOI = new TokenType("EOI", 0);

    private final String name;
    private final int id;

    public TokenType(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String toString() {
        return name;
    }
}
