package com.ixnovia.exchange.csv;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.List;

/**
 * a writeur specialised   to fulfill csv specificities such as :
 *  Fields may be enclosed in text start/end markers
 *  any conflicting delimiter is escaped by \
 *  Escape the CR , LF, TAB and \ by \\n, \\r, \\t and \\\\.
 *  
 */
public class CSVWriter
{

	/**
	 *	Default encoding. 
	 */
	public static final String DEFAULT_ENCODING ="UTF-8";
	
	
	/**
	 * Default column separator
	 */
	public static final char DEFAULT_DELIMITER =';';


	/**
	 * Create a writer on the given file using the default encoding.
	 */
	public static Writer createOutputStreamWriter( File file) throws FileNotFoundException {
		return createOutputStreamWriter(new FileOutputStream(file));
	}
	
	/**
	 * Create a writer on the given stream using the default encoding.
	 */
	public static Writer createOutputStreamWriter( OutputStream ps) {
		return createOutputStreamWriter(ps, DEFAULT_ENCODING);
	}
	/**
	 * Create a writer on the given stream using the named encoding.
	 */
	public static Writer createOutputStreamWriter( OutputStream out, String encoding) {
		// Charset.forName throws an unchecked exception for an unknown or illegal encoding name.
		Charset cs = Charset.forName(encoding);
		return createOutputStreamWriter(out, cs);
	}
	/**
	 * Create a writer on the given stream using the given charset.
	 */
	public static Writer createOutputStreamWriter( OutputStream out, Charset cs) {
		return new OutputStreamWriter(out, cs);
	}




	private final BufferedWriter writer;


	/**
	 * Write using default column ; character.
	 * @param writer
	 */
	public CSVWriter(Writer writer) {
		this(writer,DEFAULT_DELIMITER);
	}

	/**
	 * Write using specified column delimiter character.
	 * @param writer
	 * @param delimiter
	 */
	public CSVWriter(Writer writer, char delimiter) {
		this(writer, delimiter, -1);
	}
	/**
	 *  Write using specified column delimiter character &
	 *  text delimiter
	 * @param writer
	 * @param delimiter
	 * @param delimiterText
	 */
	public CSVWriter(Writer writer, char delimiter, int delimiterText) {
		this(writer, delimiter, delimiterText, delimiterText);
	}
	/**
	 * Build a writer which puts start marker when inserting a text.
	 * end at the end of the text.
	 * @param writer
	 * @param delimiter
	 * @param delimiterTextStart
	 * @param delimiterTextEnd
	 */
	public CSVWriter(Writer writer, char delimiter, int delimiterTextStart, int delimiterTextEnd) {
		// Output is buffered; close() closes the given writer as well, and every writeNewLine
		// flushes it.
		this.writer = new BufferedWriter(writer);
		this.columnDelimiter = delimiter;
		this.textStart = delimiterTextStart;
		this.textEnd = (delimiterTextEnd == -1 ) ? delimiterTextStart : delimiterTextEnd;
	}


	/**
	 * Flush the underlying writer.
	 * @throws IOException
	 */
	public void flush() throws IOException {

		this.writer.flush();

	}

	/**
	 * Delimiter separating columns
	 */
	private final char columnDelimiter;
	/**
	 * Start text decorator. -1 if none.
	 */
	private final int textStart;
	/**
	 * End text decorator. -1 if none.
	 */
	private final int textEnd;

	/**
	 * Need to insert a column delimiter before writing the next column.
	 */
	private boolean insertDelimiter = false;


	private void writeColumnDelimiter() throws IOException
	{
		this.writer.write(this.columnDelimiter);
	}

	public void writeColumn( String column) throws IOException {
		if (insertDelimiter)
			writeColumnDelimiter();
		// Inside text markers only the end marker needs escaping; without markers the column
		// delimiter does. This matches the character at which CSVTokenizer.readToken stops.
		char delimiter = columnDelimiter;
		boolean useMarkers = textStart != -1;
		if (useMarkers) {
			writer.write(textStart);
			delimiter = (char)textEnd;
		}

		// A null column is written as an empty field, enclosed in markers when they are used.
		if (column != null) {
			for (int i = 0; i < column.length(); i++) {
				char c = column.charAt(i);
				// Escapes mirror CSVTokenizer: with '"' markers, the value a"b<newline>c is
				// written as "a\"b\nc".
				if (c == delimiter) { // char conflicts with escape char
					writer.write('\\');
					writer.write(delimiter);
				} else if (c == '\\') { // escape char
					writer.write('\\');
					writer.write('\\');
				} else if (c == '\n') {
					writer.write('\\');
					writer.write('n');
				} else if (c == '\r') {
					writer.write('\\');
					writer.write('r');
				} else if (c == '\t') {
					writer.write('\\');
					writer.write('t');
				} else { // classical char
					writer.write(c);
				}
			}
		}
		// avoid this if not using text delimiters
		if (textEnd != -1)
			writer.write(textEnd);

		// Every later column in the same line is preceded by the column delimiter; writeNewLine
		// resets this.
		insertDelimiter = true;

	}


	/**
	 * Write an end of line and flush.
	 * @throws IOException
	 */
	public void writeNewLine() throws IOException
	{
		insertDelimiter = false;
		writer.newLine();
		flush();
	}
	/**
	 * Write a line starting with # followed by the given name.
	 * @throws IOException
	 */
	public void writeDeskName(String string) throws IOException
	{
		writer.write('#');
		// The name is written unescaped and without text markers.
		writer.write(string);
		writeNewLine();
	}


	/**
	 * Write a whole line composed of data.
	 * @param elements Data to write in the new line.
	 * @throws IOException
	 */
	public void write(List<String> elements) throws IOException
	{
		for (String data : elements)
		{
			writeColumn(data);
		}
		writeNewLine();
	}
	/**
	 * Close the underlying writer.
	 * @throws IOException
	 */
	public void close() throws IOException {
		this.writer.close();
	}


}
