package com.ixnovia.plaant.businessFunctions.factories.filter;

import com.ixnovia.util.lexer.Lexer;
import com.ixnovia.util.lexer.LexerException;
import com.ixnovia.util.lexer.Token;
import com.ixnovia.util.lexer.TokenType;

import java.math.BigDecimal;

public class FilterLexer extends Lexer  {


	public FilterLexer(String inputString) throws LexerException {
		super(inputString,20);
	}

	/**
	 * Stops on the first non-whitespace character, so readToken starts on significant input or on
	 * end of input.
	 */
	protected void skipWhiteSpaces() throws LexerException {
		char ch = lowerCaseCharLookAhead(1);
		while(Character.isWhitespace(ch)) {
			consumeChar();
			ch = lowerCaseCharLookAhead(1);
		}

	}

	/**
	 * Returns false for the characters that start an operator, bracket or string; readIdentifier
	 * stops at these, so "price>5" splits into an identifier, '>' and a number.
	 */
	protected boolean checkAllowingCharacters(char ch) {
		switch(ch) {
			case '>':
			case '<':
			case '=':
			case '!':
			case '"':
			case '\'':
			case '(':
			case ')':
			case '&':
			case '|':
				return false;
			default:
				return true;
		}
	}


	protected Token readToken() throws LexerException {
		skipWhiteSpaces();
		char ch = charLookAhead(1);
		if(ch == '\uffff') {
			return new Token("eoi", TokenType.EOI);
		}
		else {
			switch(ch) {
				case '=':
					consumeChar();
					return new Token("=",FilterTokenSupport.EQUAL);
				case '>':
					consumeChar();
					// The operator is read greedily: a '=' right after '>' is taken too, so ">="
					// is one token, while "> =" with a space gives MORE followed by EQUAL.
					if(charLookAhead(1) == '=') {
						consumeChar();
						return new Token("=>",FilterTokenSupport.MORE_EQUALS);
					}
					return new Token(">",FilterTokenSupport.MORE);
				case '<':
					consumeChar();
					if(charLookAhead(1) == '=') {
						consumeChar();
						return new Token("<=",FilterTokenSupport.LESS_EQUALS);
					}
					return new Token("<",FilterTokenSupport.LESS);
				case '!':
					consumeChar();
					if(charLookAhead(1) == '=') {
						consumeChar();
						return new Token("!=",FilterTokenSupport.NOT_EQUAL);
					}
					return new Token("!",FilterTokenSupport.NOT);
				case '(':
					consumeChar();
					return new Token("(",FilterTokenSupport.LEFT_BRACKET);
				case ')':
					consumeChar();
					return new Token(")",FilterTokenSupport.RIGHT_BRACKET);
				case '"':
					return readDoubleQuotesString();
				case '\'':
					return readQuoteString();
				case '&':
					consumeChar();
					// '&&' and '||' need both characters, and the second one is passed to
					// matchChar instead of being peeked.
					matchChar('&');
					return new Token("&&", FilterTokenSupport.AND);
				case '|':
					consumeChar();
					matchChar('|');
					return new Token("||", FilterTokenSupport.OR);
				default:
					if(Character.isDigit(ch)) {
						return readNumber();
					}
					else {
						// check keywords
						Token token = checkKeyword(); // keywords like: is empty, is not empty, begins, ends
						// Keywords are tried before identifiers, so "begins" followed by a space
						// is the keyword, but "begins=1" becomes the identifier "begins" because
						// checkKeyword demands a delimiter after the word.
						if(token != null) {
							return token;
						}
						else { // try read identifier
							return readIdentifier();
						}
					}
			}
		}

	}

	/**
	 * Collects digits with at most one '.'; "12.50" gives BigDecimal 12.50 and "1.2.3" throws. The
	 * number ends at the first other character, so "12abc" yields 12 and then the identifier
	 * "abc". There is no sign handling, so "-5" lexes as an identifier.
	 */
	private Token readNumber() throws LexerException {
		char ch = charLookAhead(1);
		StringBuffer buffer = new StringBuffer();
		boolean konec = Character.isDigit(ch)?false:true;
		boolean dotDetected = false;
		while(!konec) {
			buffer.append(ch);
			consumeChar();

			ch = charLookAhead(1);

			if(ch == '.') {
				if(dotDetected) {
					throw new LexerException("two dots detected in the number");
				}
				else {
					consumeChar();
					buffer.append(".");
					dotDetected = true;
				}
				ch = charLookAhead(1);
			}

			konec = Character.isDigit(ch)?false:true;
		}
		BigDecimal bdecimal = new BigDecimal(buffer.toString());
		return new Token(bdecimal,FilterTokenSupport.NUMBER);
	}

	/**
	 * Reached only when the first character is not excluded, not whitespace and not end of input,
	 * so the identifier has at least one character.
	 */
	private Token readIdentifier() throws LexerException {
		char ch = charLookAhead(1);
		StringBuffer buffer = new StringBuffer();
		while(ch != '\uffff' && !Character.isWhitespace(ch) && checkAllowingCharacters(ch)) {
			buffer.append(ch);
			consumeChar();
			ch = charLookAhead(1);
		}

		return new Token(buffer.toString(),FilterTokenSupport.IDENTIFIER);
	}

	/**
	 * Compares each keyword case-sensitively against the lookahead without consuming, so "Begins"
	 * is no keyword. Characters are consumed only after a whole keyword matches and is followed by
	 * whitespace, end of input or a bracket; null means no keyword matched.
	 */
	private Token checkKeyword() throws LexerException {
		String[] kwds = FilterTokenSupport.KWDS;
		int ll = kwds.length;
		for(int i = 0; i < ll; i++) {
			String keyword = kwds[i];
			int keywordLength = keyword.length();
			boolean accepted = true;
			for(int j = 0; j < keywordLength; j++) {
				char keywordChar = keyword.charAt(j);
				char bufferChar = charLookAhead(j + 1);
				if(keywordChar != bufferChar) {
					accepted = false;
					break;
				}
			}	

			if(accepted && (Character.isWhitespace(charLookAhead(keywordLength + 1)) || charLookAhead(keywordLength + 1) == '\uffff' || charLookAhead(keywordLength + 1) == '(' || charLookAhead(keywordLength + 1) == ')')) {
				for(int j = 0; j < keywordLength; j++) {
					consumeChar();
				}
				return new Token(keyword, FilterTokenSupport.KEYWORD);
			}
		}

		return null;
	}


	/**
	 * Takes everything up to the next '"' literally, with no escapes; '""' gives an empty STRING
	 * and a missing closing quote throws.
	 */
	private Token readDoubleQuotesString() throws LexerException {
		matchChar('"');

		StringBuffer buffer = new StringBuffer();
		char ch = charLookAhead(1);
		while(ch != '"') {
			buffer.append(ch);
			consumeChar();
			ch = charLookAhead(1);
			if(ch == '\uffff') {
				throw new LexerException("expecting \" but got EOI");
			}
		}
		matchChar('"');

		return new Token(buffer.toString(),FilterTokenSupport.STRING);
	}

	/**
	 * Works like readDoubleQuotesString with single quotes, so either quote kind can enclose the
	 * other, as in 'say "hi"'.
	 */
	private Token readQuoteString() throws LexerException {
		matchChar('\'');

		StringBuffer buffer = new StringBuffer();
		char ch = charLookAhead(1);
		while(ch != '\'') {
			buffer.append(ch);
			consumeChar();
			ch = charLookAhead(1);
			if(ch == '\uffff') {
				throw new LexerException("expecting ' but got EOI");
			}
		}
		matchChar('\'');

		return new Token(buffer.toString(),FilterTokenSupport.STRING);
	}
}
