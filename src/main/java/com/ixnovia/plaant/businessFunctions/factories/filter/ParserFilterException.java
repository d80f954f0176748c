package com.ixnovia.plaant.businessFunctions.factories.filter;

/**
 * Checked exception for grammar errors and unknown field names. Lexical errors arrive as
 * LexerException instead.
 */
public class ParserFilterException extends Exception {
	/**
	 * Creates a new instance of <code>ParserFilterException</code> without detail message.
	 */
	public ParserFilterException() {
	}


	/**
	 * Constructs an instance of <code>ParserFilterException</code> with the specified detail message.
	 * @param msg the detail message.
	 */
	public ParserFilterException(String msg) {
		super(msg);
	}

	public ParserFilterException(String message, Throwable cause) {
		super(message, cause);
	}

	public ParserFilterException(Throwable cause) {
		super(cause);
	}	
	
}
