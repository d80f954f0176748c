package com.ixnovia.util.lexer;

/**
 * Base of hand-written lexers. It keeps the input and a position in it and lets the subclass look
 * ahead up to a fixed number of characters; past the end of input the lookahead gives '\uffff'.
 * Subclasses read tokens in readToken, usually skipping white space first.
 */
public abstract class Lexer {

    /** The character seen past the end of input. */
    private static final char EOI = '\uffff';

    private final String input;
    private final int lookAheadSize;
    private int pos;

    /**
     * @param input the text to split
     * @param lookAheadSize how far charLookAhead may look
     */
    public Lexer(String input, int lookAheadSize) {
        if (input == null) {
            throw new NullPointerException("input cannot be null");
        }
        this.input = input;
        this.lookAheadSize = lookAheadSize;
        this.pos = 0;
    }

    /**
     * @return the next token; a token of type TokenType.EOI at the end of input.
     */
    protected abstract Token readToken() throws LexerException;

    protected abstract void skipWhiteSpaces() throws LexerException;

    /**
     * @param k 1 for the next character, 2 for the one after it, and so on
     */
    protected char charLookAhead(int k) throws LexerException {
        if (k < 1 || k > lookAheadSize) {
            throw new LexerException("cannot look ahead " + k + " characters, the limit is " + lookAheadSize);
        }
        int i = pos + k - 1;
        return i < input.length() ? input.charAt(i) : EOI;
    }

    protected char lowerCaseCharLookAhead(int k) throws LexerException {
        return Character.toLowerCase(charLookAhead(k));
    }

    /** Moves past the next character. */
    protected void consumeChar() {
        if (pos < input.length()) {
            pos++;
        }
    }

    /** Moves past the next character, which must be ch. */
    protected void matchChar(char ch) throws LexerException {
        char next = charLookAhead(1);
        if (next != ch) {
            throw new LexerException("expecting '" + ch + "' but got " + (next == EOI ? "EOI" : "'" + next + "'") + " at position " + pos);
        }
        consumeChar();
    }
}
