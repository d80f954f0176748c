package com.ixnovia.exchange.csv;

import java.util.ArrayList;
import java.util.List;

/**
 * Read CSV elements line by line.</br>
 * Records are separated by line.
 * Fields are separated by a single character.
 * Fields may be enclosed between a text start and a text end delimiter.
 * Text delimiters are escaped by \ or \n \t and \r. 
 */
public class CSVTokenizer {
	/**
	 * Value used to mean no text delimiter, or "same as the start delimiter" when passed as the
	 * end delimiter.
	 */
	public static final int UNDEFINED = -1;
	
	private static final int EOF = -1;
	
	/**
	 *  Character for text field to start.
	 *  -1 if no text delimiters.
	 */
	private int delimiterTextStart;
	
	/**
	 *  Character for text field to end.
	 */
	private int delimiterTextEnd;
	
	private char delimiterColumn;

	/**
	 * Current line being parsed.
	 */
	private String line;
	
	/**
	 * Current character position in line.
	 */
	private int cursor;

	/**
	 * @param delimiterColumn Character to separate columns
	 */
	public CSVTokenizer(char delimiterColumn) {
		this(delimiterColumn, UNDEFINED);
	}  

	/**
	 * @param delimiterColumn Character to separate columns
	 * @param delimiterText Character to start/stop text field
	 */
	public CSVTokenizer(char delimiterColumn, int delimiterText) {
		this(delimiterColumn, delimiterText, delimiterText);
	}
	
	/**
	 * @param delimiterColumn Character to separate columns
	 * @param delimiterTextStart Character to start text field
	 * @param delimiterTextEnd Character to stop text field, -1 to use the start character
	 */
	public CSVTokenizer(char delimiterColumn, int delimiterTextStart, int delimiterTextEnd) {
		this.delimiterTextStart = delimiterTextStart;
		// An undefined end delimiter falls back to the start one, so a single quote-like character
		// can open and close a field.
		this.delimiterTextEnd = (delimiterTextEnd == UNDEFINED) ? delimiterTextStart : delimiterTextEnd;
		this.delimiterColumn = delimiterColumn;
	}
	
	public List<String> parse(String line) {
		this.line = line;
		// Resetting the cursor lets one instance parse many lines in turn; the instance keeps
		// per-line state and so cannot be shared between threads.
		cursor = 0; // toutes les lignes sont lues l'une après l'autre

		List<String> res = new ArrayList<String>();
		String token;
		while ((token = nextToken()) != null) 
			res.add(token);
		return res;
	}
	// lecture de la ligne
	private boolean hasNext() {
		return cursor < this.line.length();
	}

	private char next() {
		return this.line.charAt(cursor++);
	}
	private void skip() {
		this.cursor++;
	}
	private char look() {
		return this.line.charAt(cursor);
	}
	/**
	 * Skips leading whitespace and returns the character that will end the field: the text end
	 * delimiter if a text start delimiter is found (and consumed), else the column delimiter (not
	 * consumed). Returns EOF when only whitespace is left, so an empty or blank line gives an
	 * empty list and a trailing column delimiter adds no empty field.
	 */
	private int skipBefore() {
		while (hasNext()) {
			char c = look();
			if (delimiterTextStart != UNDEFINED && delimiterTextStart == c) {
				skip();
				return delimiterTextEnd;
			} else if (Character.isWhitespace(c))
				skip();
			else
				return this.delimiterColumn;
		}		
		return EOF;
	}
	/**
	 * Read & unescape the next token in the line
	 * @param delimiterEnd the character which terminates the scan
	 * @return the unescaped token
	 */
	private String readToken(char delimiterEnd) {
		StringBuffer res = new StringBuffer();
		char c;
		while (hasNext()) {
			c = next();
			if (c == delimiterEnd)
				break;
			// A backslash before the end delimiter, n, r, t or another backslash is decoded;
			// before any other character the backslash itself is kept.
			if (c == '\\' && hasNext()) { // symbole d'échappement
				// look for escaped character
				char nextchar = look();
				if (nextchar == delimiterEnd) {
					c = next();
				} else {
					switch (nextchar) {
					case 'n':
						next();
						c = '\n';
						break;
					case 'r':
						next();
						c = '\r';
						break;
					case 't':
						next();
						c = '\t';
						break;
					case '\\':
						next();
						c = '\\';
						break;
				  }
				}
			} 
			res.append(c);
		}
		return res.toString();
	}

	/**
	 * Skip the next delimiterColumn character so the cursor
	 * is positioned at the beginning of the next field. If
	 * there is no such character, the cursor is positioned at the
	 * end of the string
	 */
	private void skipAfter() {
		char b;
		while (hasNext()) {
			b = look();
			skip();
			if (b == delimiterColumn)
				break;
		}
	}

	/**
	 * Read the next token of the line
	 * @return the token or null if there are no more
	 */
	public String nextToken() {
		int delimiter = skipBefore();
		if (delimiter == EOF)
			return null;
		String res = readToken((char) delimiter);
		// For a text field, readToken stopped on the end delimiter, so anything up to and
		// including the next column delimiter is discarded; an unquoted field already consumed its
		// column delimiter. Example: with ';' and '"', the line "a" x;b gives the fields a and b.
		if (delimiterColumn != delimiter)
			skipAfter();
		return res;
	}

}
