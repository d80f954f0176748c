/*
 * Holds the token types that FilterLexer emits and FilterParser tests, each built in the static
 * block from a display name and a numeric id, together with the keyword spellings both classes
 * share.
 */
package com.ixnovia.plaant.businessFunctions.factories.filter;

import com.ixnovia.util.lexer.TokenType;

public class FilterTokenSupport {

	public static final TokenType EQUAL; // =
	public static final TokenType NOT_EQUAL; // !=
	public static final TokenType MORE; // >
	public static final TokenType LESS; // <
	public static final TokenType MORE_EQUALS; // >=
	public static final TokenType LESS_EQUALS; // <=
	public static final TokenType AND; // &&
	public static final TokenType OR; //||
    public static final TokenType STRING; // string ve '' nebo ""
    public static final TokenType LEFT_BRACKET; // (
    public static final TokenType RIGHT_BRACKET; // )
    public static final TokenType DOUBLE_QUOTES; // "
    public static final TokenType QUOTE; // '
    public static final TokenType NOT; // !
    public static final TokenType IDENTIFIER;
    public static final TokenType KEYWORD;
    public static final TokenType NUMBER;
    
    /**
     * Keywords must stay lowercase: the lexer matches them case-sensitively, and binaryOperator
     * compares lowercased token text against these constants.
     */
    public static final String STARTS_KWD = "begins";
    public static final String ENDS_KWD = "ends";
    public static final String CONTAINS_KWD = "contains";
    /**
     * Multi-word keywords are matched character by character, so the input needs exactly one space
     * between the words.
     */
    public static final String EMPTY_KWD = "is empty";
    public static final String NOT_EMPTY_KWD = "is not empty";
    
    /**
     * checkKeyword tries the entries in this order and takes the first full match followed by a
     * delimiter; "is empty" and "is not empty" differ at their fourth character, so neither
     * shadows the other.
     */
    public static final String[] KWDS = {STARTS_KWD, ENDS_KWD, CONTAINS_KWD, EMPTY_KWD, NOT_EMPTY_KWD};
    
    static {
    	// Each instance is created once when the class initializes; the parser tests token types
    	// with equals and, in match, by identity, so the lexer and the parser must share these
    	// same instances.
    	EQUAL = new TokenType("=", 55);
        NOT_EQUAL = new TokenType("!=", 56);
        MORE = new TokenType(">",57);
		LESS = new TokenType("<", 58);
        MORE_EQUALS = new TokenType(">=", 59);
        LESS_EQUALS = new TokenType("<=", 60);
        AND = new TokenType("&&", 61);
        OR = new TokenType("||", 62);
        STRING = new TokenType("string", 63);
        LEFT_BRACKET = new TokenType("(", 64);
        RIGHT_BRACKET = new TokenType(")", 65);
        DOUBLE_QUOTES = new TokenType("\"", 66);
        QUOTE = new TokenType("'", 67);
        NOT = new TokenType("!", 68);
        IDENTIFIER = new TokenType("identifier", 70);
        KEYWORD = new TokenType("keyword", 71);
        NUMBER = new TokenType("number", 72);
    }
}
