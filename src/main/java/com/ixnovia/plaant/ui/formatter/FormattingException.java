package com.ixnovia.plaant.ui.formatter;

/**
 * Represents any error that has occurred during the formatting.
 */
public class FormattingException extends Exception {
    
    public FormattingException() {
		super();
	}

	public FormattingException(String msg) {
		super(msg);
	}
}
