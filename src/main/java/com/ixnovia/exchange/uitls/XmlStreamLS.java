package com.ixnovia.exchange.uitls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.util.StreamReaderDelegate;

public class XmlStreamLS {

	public static XMLStreamReader createXMLFileReader(File file)
			throws FileNotFoundException, XMLStreamException {
		FileInputStream fileInputStream = new FileInputStream(file);
		return createXMLFileReader(fileInputStream);
	}

	public static XMLStreamReader createXMLFileReader(String filename)
			throws FileNotFoundException, XMLStreamException {
		FileInputStream fileInputStream = new FileInputStream(filename);
		return createXMLFileReader(fileInputStream);
	}

	/**
	 * XMLStreamReader.close does not close the stream it reads and no caller holds the file, so
	 * the returned reader closes it too. The file is also closed when no reader can be made.
	 */
	private static XMLStreamReader createXMLFileReader(final FileInputStream fileInputStream)
			throws XMLStreamException {
		try {
			return new StreamReaderDelegate(createXMLInputStreamReader(fileInputStream)) {
				public void close() throws XMLStreamException {
					super.close();
					try {
						fileInputStream.close();
					} catch (IOException e) {
						throw new XMLStreamException(e);
					}
				}
			};
		} catch (XMLStreamException e) {
			try {
				fileInputStream.close();
			} catch (IOException e1) {
				// the reader's failure is the one reported
			}
			throw e;
		}
	}

	public static XMLStreamReader createXMLInputStreamReader(InputStream is)
			throws XMLStreamException {
		InputStreamReader reader;
		try {
			// Java requires every platform to support UTF-8, so this catch is not reached in
			// practice.
			reader = new InputStreamReader(is, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// On doit supporter l'UTF-8!!
			throw new RuntimeException(e);
		}
		return createXMLReader(reader);
	}

	public static XMLStreamReader createXMLReader(Reader reader)
			throws XMLStreamException {
		XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
		// Pas de resolution des entites externes
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		return xmlInputFactory.createXMLStreamReader(reader);
	}

	public static XMLStreamWriter createXMLFileWriter(String filename)
			throws FileNotFoundException, XMLStreamException {
		FileOutputStream fileOutputStream = new FileOutputStream(filename);
		return createXMLFileWriter(fileOutputStream);
	}

	public static XMLStreamWriter createXMLFileWriter(File file)
			throws FileNotFoundException, XMLStreamException {
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		return createXMLFileWriter(fileOutputStream);
	}

	/**
	 * XMLStreamWriter.close does not close the stream it writes to and no caller holds the file,
	 * so the returned writer closes it too, after its own close.
	 */
	private static XMLStreamWriter createXMLFileWriter(final FileOutputStream fileOutputStream)
			throws XMLStreamException {
		final XMLStreamWriter writer = createXmlOutputStreamWriter(fileOutputStream);
		return (XMLStreamWriter) Proxy.newProxyInstance(XmlStreamLS.class.getClassLoader(),
				new Class[] { XMLStreamWriter.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args)
							throws Throwable {
						Object result;
						try {
							result = method.invoke(writer, args);
						} catch (InvocationTargetException e) {
							throw e.getTargetException();
						}
						if (method.getName().equals("close")) {
							try {
								fileOutputStream.close();
							} catch (IOException e) {
								throw new XMLStreamException(e);
							}
						}
						return result;
					}
				});
	}

	public static XMLStreamWriter createXmlOutputStreamWriter(
			OutputStream outputStream) throws XMLStreamException {
		OutputStreamWriter writer;
		try {
			writer = new OutputStreamWriter(outputStream, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			// On doit supporter l'UTF-8!!
			throw new RuntimeException(e1);
		}
		return createXMLWriter(writer);
	}

	public static XMLStreamWriter createXMLWriter(Writer writer)
			throws XMLStreamException {
		XMLOutputFactory output = XMLOutputFactory.newInstance();
		// With namespace repairing, the writer declares namespaces, such as RNG_URI, for the URIs
		// given to writeStartElement without an explicit writeNamespace call.
		output.setProperty(
				"javax.xml.stream.isRepairingNamespaces",
				Boolean.TRUE);
		return output.createXMLStreamWriter(writer);
	}

	public static XMLStreamWriter createXMLSystemOutWriter()
			throws XMLStreamException {
		return new PrettyXMLStreamWriter(createXmlOutputStreamWriter(System.out));
	}

	public static XMLStreamWriter createXMLSystemErrWriter()
			throws XMLStreamException {
		return new PrettyXMLStreamWriter(createXmlOutputStreamWriter(System.err));
	}

	/**
	 * Déplace le curseur du reader sur le prochain tag. Sur un start element
	 * event.
	 * 
	 * @param reader
	 * @throws XMLStreamException
	 */
	public static void toStartTag(XMLStreamReader reader)
			throws XMLStreamException {
		// This stays put if the cursor is already on a start tag. At the end of the document it
		// stops without reaching one.
		while (!reader.isStartElement() && reader.hasNext()) {
			reader.next();
		}
	}

	/**
	 * Déplace le curseur jusqu'à la fin du tag en cours de lecture. Sur le end
	 * element tag.
	 * 
	 * @param reader
	 *            a XMLStreamReader
	 * @throws XMLStreamException
	 *             an exception
	 */
	public static void skipToEnd(XMLStreamReader reader)
			throws XMLStreamException {
		// Expects the cursor on a start tag and stops on its matching end tag. For <a><b/></a>
		// from a: b start gives depth 1, b end gives 0, and a end gives -1, which stops the loop.
		int depth = 0;
		while (true) {
			// There is no hasNext check, so reaching the end of the document before the matching
			// end tag makes next() throw.
			reader.next();

			if (reader.isStartElement()) {
				depth++;
			} else if (reader.isEndElement()) {
				if (--depth < 0) {
					break;
				}
			}
		}
	}
	
}
