/*
 * Reads delimited text line by line, splitting each line into cells with a CSVTokenizer set up
 * with a delimiter and optional start and end markers. Static helpers open streams as UTF-8 by
 * default, and print writes a row back, putting a backslash before each delimiter inside a value.
 * The two main methods are small manual demonstrations that echo parsed rows through CSVWriter to
 * standard output.
 */
package com.ixnovia.exchange.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.List;

public class CSVReader {

	public static final String DEFAULT_ENCODING = "UTF-8";
	/**
	 * Semicolon is the default cell separator; the one-argument constructor uses it with no text
	 * markers.
	 */
	public static final char DEFAULT_DELIMITER = ';';
	
	public static Reader createInputStreamReader(File file) throws FileNotFoundException {
		return createInputStreamReader(new FileInputStream(file));
	}

	public static Reader createInputStreamReader(InputStream is) {
		return createInputStreamReader(is, DEFAULT_ENCODING);
	}

	/**
	 * An unknown charset name throws from Charset.forName before any reading starts.
	 */
	public static Reader createInputStreamReader(InputStream is, String cs) {
		Charset charSet = Charset.forName(cs);
		return createInputStreamReader(is, charSet);
	}

	public static Reader createInputStreamReader(InputStream is, Charset cs) {
		return new InputStreamReader(is, cs);
	}

	private final BufferedReader reader;
	private final CSVTokenizer tokenizer;

	public CSVReader(Reader reader) {
		this(reader, DEFAULT_DELIMITER, CSVTokenizer.UNDEFINED, CSVTokenizer.UNDEFINED);
	}
	
	/**
	 * 
	 * @param reader source for reading
	 * @param delimiter column delimiter
	 * @param textStart start marker of value, -1 if not used
	 * @param textEnd end makrer of value 
	 */
	public CSVReader(Reader reader, char delimiter, int textStart, int textEnd) {
		this.reader = new BufferedReader(reader);
		this.tokenizer = new CSVTokenizer(delimiter, textStart, textEnd);
	}
	
	public void close() throws IOException {
		reader.close();
	}
	
	/**
	 * Returns null at end of input; otherwise the cells of exactly one physical line, since
	 * BufferedReader cuts the line before tokenizing, so no cell read this way can contain a line
	 * break.
	 */
	public List<String> readLine() throws IOException {
		String line = reader.readLine();
		if (line == null) {
			return null;
		}
		return tokenizer.parse(line);
	}

	/**
	 * A marker equal to (char) -1 counts as absent, matching the -1 "not used" convention of the
	 * constructor; only the delimiter is escaped, so with ',' the value a,b prints as a\,b, and
	 * markers inside a value print unchanged.
	 */
	public static void print(PrintStream ps, List<String> array, char start, char end, char delimiter) {
		for (int i = 0; i < array.size(); i++) {
			if (i > 0) {
				ps.print(delimiter);
			}
			String str = array.get(i);
			if(start != (char) -1) {
				ps.print(start);
			}
			for (int k = 0; k < str.length(); k++) {
				char c = str.charAt(k);
				if(c == delimiter) {
					ps.print('\\');
				}
				ps.print(c);
			}
			if (end != (char) -1) {
				ps.print(end);
			}
		}
		ps.println();
	}

	/**
	 * Manual check that reads two inline lines, one with an escaped delimiter, and echoes them to
	 * standard output.
	 */
	public static void main1(String[] args) throws IOException {
		Reader input = new StringReader(
			"raz;dva;tri;sty\\;ri;p\\nat\n"
			+"1;2;3;4;5");

		CSVReader reader = new CSVReader(input);
		List<String> list = null;
		CSVWriter writer = new CSVWriter(CSVWriter.createOutputStreamWriter(System.out));
		while (true) {
			list = reader.readLine();
			if (list == null) {
				break;
			}
			writer.write(list);
		}
		writer.close();
		reader.close();
	}

	/**
	 * Manual check of the tokenizer with comma delimiters and parenthesis markers on a single
	 * string, bypassing line splitting.
	 */
	public static void main(String[] args) throws IOException {
		CSVTokenizer tokenizer = new CSVTokenizer(',', '(', ')');
		List<String> result = tokenizer.parse("(r\n\r\t\\)az),(dva),(tri)");
		CSVWriter writer = new CSVWriter(CSVWriter.createOutputStreamWriter(System.out));
		writer.write(result);
	}

}
