/*
 * Wraps an XMLStreamWriter to emit RELAX NG grammar markup, opening every element in the RNG
 * namespace and building prefix:local names from prefixes bound in the writer's namespace context.
 * Calls must nest like the XML itself: beginSchema first and endSchema last, with each begin call
 * closed by one end call, while ref and datatype write empty elements that need no end.
 */
package com.ixnovia.exchange.uitls;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class RNGSchemaWriter {

	private static final String NAME_ATTR = "name";
	private static final String GRAMMAR_ELEMENT = "grammar";
	private static final String ATTRIBUTE_ELEMENT = "attribute";
	private static final String VALUE_ELEMENT = "value";
	private static final String ELEMENT_ELEMENT = "element";
	private static final String DEFINE_ELEMENT = "define";
	private static final String START_ELEMENT = "start";
	private static final String TYPE_ATTR = "type";
	private static final String DATA_ELEMENT = "data";
	private static final String REF_ELEMENT = "ref";
	private static final String DATATYPE_LIBRARY_ATTR = "datatypeLibrary";
	private static final String RNG_URI = "http://relaxng.org/ns/structure/1.0";
	private static final String DATATYPE_LIBRARY = "http://www.w3.org/2001/XMLSchema-datatypes";
	private final XMLStreamWriter writer;

	public RNGSchemaWriter(XMLStreamWriter writer) {
		this.writer = writer;
	}

	/**
	 * NamespaceContext returns null for an unbound URI, which createNCName would turn into
	 * "null:...".
	 */
	public String getPrefix(String nsuri) {
		// Non lié au RNG
		NamespaceContext namespaceContext = writer.getNamespaceContext();
		return namespaceContext.getPrefix(nsuri);
	}

	/**
	 * Créé un NCName a partir d'un namespace URI et d'un localName
	 * 
	 * @param nsuri
	 * @param localName
	 * @return
	 */
	public String createNCName(String nsuri, String localName) {
		// Non lié au RNG
		String prefix = getPrefix(nsuri);
		// For a URI bound to pe and localName IRP this gives "pe:IRP".
		return prefix + ":" + localName;
	}

	public void emptyRNGElement(String elementName) throws XMLStreamException {
		writer.writeEmptyElement(RNG_URI, elementName);
	}

	public void beginRNGElement(String elementName) throws XMLStreamException {
		writer.writeStartElement(RNG_URI, elementName);
	}

	public void end() throws XMLStreamException {
		writer.writeEndElement();
	}

	/**
	 * StAX accepts attributes only right after a start or empty element tag, so callers set them
	 * before any child or text.
	 */
	public void setAttribute(String name, String value) throws XMLStreamException {
		writer.writeAttribute(name, value);
	}

	private void setName(String nameAttrValue) throws XMLStreamException {
		setAttribute(NAME_ATTR, nameAttrValue);
	}

	public void beginNamedRNGElement(String elementName, String nameAttrValue) throws XMLStreamException {
		beginRNGElement(elementName);
		setName(nameAttrValue);
	}

	public void setPrefix(String prefix, String nsuri) throws XMLStreamException {
		writer.setPrefix(prefix, nsuri);
	}

	public void beginSchema() throws XMLStreamException {
		writer.writeStartDocument();
		// Binds the RNG namespace as default before the grammar start tag, so the RNG elements
		// written afterwards take no prefix.
		writer.setDefaultNamespace(RNG_URI);
		beginRNGElement(GRAMMAR_ELEMENT);
		// Lets each type name written by datatype, such as integer, refer to XML Schema datatypes.
		setAttribute(DATATYPE_LIBRARY_ATTR, DATATYPE_LIBRARY);
	}

	public void endSchema() throws XMLStreamException {
		// Closes only the innermost open element, which is grammar only if every earlier begin was
		// ended.
		end();
		writer.writeEndDocument();
		writer.flush();
	}

	//
	// RNG Methods
	//

	public void ref(String name) throws XMLStreamException {
		// An empty element, so the name attribute set next attaches to ref and no end call
		// follows.
		emptyRNGElement(REF_ELEMENT);
		setName(name);
	}

	public void datatype(String typename) throws XMLStreamException {
		emptyRNGElement(DATA_ELEMENT);
		setAttribute(TYPE_ATTR, typename);
	}

	public void beginStart() throws XMLStreamException {
		beginRNGElement(START_ELEMENT);
	}

	public void beginDefine(String name) throws XMLStreamException {
		beginNamedRNGElement(DEFINE_ELEMENT, name);
	}

	public void beginElement(String name) throws XMLStreamException {
		beginNamedRNGElement(ELEMENT_ELEMENT, name);
	}

	public void beginAttribute(String name) throws XMLStreamException {
		beginNamedRNGElement(ATTRIBUTE_ELEMENT, name);
	}

	public void close() throws XMLStreamException {
		writer.close();
	}

	private void writeText(String value) throws XMLStreamException {
		writer.writeCharacters(value);
	}

	/**
	 * Écriture d'une valeur.
	 * 
	 * @param type
	 * @param value
	 * @throws XMLStreamException
	 */
	public void value(String type, String value) throws XMLStreamException {
		beginRNGElement(VALUE_ELEMENT);
		setAttribute(TYPE_ATTR, type);
		// The text follows the type attribute, then end closes value.
		writeText(value);
		end();
	}

}
