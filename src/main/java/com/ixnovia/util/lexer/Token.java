package com.ixnovia.util.lexer;

/**
 * A token read by a Lexer: its value (the text, or a number) and its type.
 */
public class Token {

    private final Object value;
    private final TokenType type;

    public Token(String value, TokenType type) {
        this.value = value;
        this.type = type;
    }

    public Token(Number value, TokenType type) {
        this.value = value;
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public TokenType getType() {
        return type;
    }

    public String toString() {
        return value + " (" + type + ")";
    }
}
