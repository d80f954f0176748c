/*
 * Wraps an XMLStreamWriter, passing every call on and writing a newline plus two-space indentation
 * before elements, comments, processing instructions and the DTD. A stack of flags, one per open
 * element, records whether it got a child, and hasText records text since the last element event;
 * writeEndElement uses both to put an end tag on its own line only after children with no text.
 * The indentation reaches the wrapped writer as character data.
 */
package com.ixnovia.exchange.uitls;

import java.util.ArrayList;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * XMLStreamWriter which indents the elements written through it and passes everything to the
 * wrapped writer. An element holding text keeps its end tag on the same line.
 */
public class PrettyXMLStreamWriter implements XMLStreamWriter {

    private static final String INDENT = "  ";
    private static final String NEWLINE = "\n";

    private final XMLStreamWriter writer;
    /** per open element: Boolean.TRUE once it got a child element */
    private final ArrayList      hasChild = new ArrayList();
    /**
     * Set by text, CDATA or an entity reference; one flag serves every depth, since each start,
     * empty element or end resets it.
     */
    private boolean              hasText;
    /**
     * False until the first markup, which keeps the output from opening with a newline.
     */
    private boolean              started;


    public PrettyXMLStreamWriter(XMLStreamWriter writer) {
        this.writer = writer;
    }


    /**
     * Writes straight to the wrapped writer, not through this class, so the whitespace leaves
     * hasText unchanged; the first call only sets started.
     */
    private void indent(int depth) throws XMLStreamException {
        if ( started ) {
            StringBuffer sb = new StringBuffer( NEWLINE );
            for ( int i = 0; i < depth; i++ ) {
                sb.append( INDENT );
            }
            writer.writeCharacters( sb.toString() );
        }
        started = true;
    }


    private void beforeElement() throws XMLStreamException {
        // Marks the innermost open element as having a child so its end tag goes on its own line;
        // at top level the stack is empty and nothing is marked.
        if ( !hasChild.isEmpty() ) {
            hasChild.set( hasChild.size() - 1, Boolean.TRUE );
        }
        hasText = false;
        // Depth is the number of open elements, so a child of the root is indented by one INDENT.
        indent( hasChild.size() );
    }


    private void beforeStart() throws XMLStreamException {
        beforeElement();
        // Pushed after indenting, so the new element sits at its parent's depth and its children
        // one deeper.
        hasChild.add( Boolean.FALSE );
    }


    public void writeStartElement(String localName) throws XMLStreamException {
        beforeStart();
        writer.writeStartElement( localName );
    }


    public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
        beforeStart();
        writer.writeStartElement( namespaceURI, localName );
    }


    public void writeStartElement(String prefix, String localName, String namespaceURI)
            throws XMLStreamException {
        beforeStart();
        writer.writeStartElement( prefix, localName, namespaceURI );
    }


    public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
        beforeElement();
        writer.writeEmptyElement( namespaceURI, localName );
    }


    public void writeEmptyElement(String prefix, String localName, String namespaceURI)
            throws XMLStreamException {
        beforeElement();
        writer.writeEmptyElement( prefix, localName, namespaceURI );
    }


    public void writeEmptyElement(String localName) throws XMLStreamException {
        beforeElement();
        writer.writeEmptyElement( localName );
    }


    public void writeEndElement() throws XMLStreamException {
        // With no open element the remove throws IndexOutOfBoundsException before the wrapped
        // writer is called.
        Boolean child = (Boolean)hasChild.remove( hasChild.size() - 1 );
        // E.g. start a, start b, characters x, end, end gives "<a>\n  <b>x</b>\n</a>": b had no
        // child so its end tag stays inline, while a had a child and no text after it.
        if ( child.booleanValue() && !hasText ) {
            indent( hasChild.size() );
        }
        hasText = false;
        writer.writeEndElement();
    }


    public void writeEndDocument() throws XMLStreamException {
        // Closing open elements through writeEndElement keeps the stack in step and indents their
        // end tags like explicit ones.
        while ( !hasChild.isEmpty() ) {
            writeEndElement();
        }
        writer.writeEndDocument();
    }


    public void close() throws XMLStreamException {
        writer.close();
    }


    public void flush() throws XMLStreamException {
        writer.flush();
    }


    /**
     * Attributes and namespace declarations belong to the open start tag, so they pass through
     * without layout changes.
     */
    public void writeAttribute(String localName, String value) throws XMLStreamException {
        writer.writeAttribute( localName, value );
    }


    public void writeAttribute(String prefix, String namespaceURI, String localName, String value)
            throws XMLStreamException {
        writer.writeAttribute( prefix, namespaceURI, localName, value );
    }


    public void writeAttribute(String namespaceURI, String localName, String value)
            throws XMLStreamException {
        writer.writeAttribute( namespaceURI, localName, value );
    }


    public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
        writer.writeNamespace( prefix, namespaceURI );
    }


    public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
        writer.writeDefaultNamespace( namespaceURI );
    }


    public void writeComment(String data) throws XMLStreamException {
        // Comments, like processing instructions and the DTD, go on a new line and count as a
        // child of the open element without being pushed.
        beforeElement();
        writer.writeComment( data );
    }


    public void writeProcessingInstruction(String target) throws XMLStreamException {
        beforeElement();
        writer.writeProcessingInstruction( target );
    }


    public void writeProcessingInstruction(String target, String data) throws XMLStreamException {
        beforeElement();
        writer.writeProcessingInstruction( target, data );
    }


    public void writeCData(String data) throws XMLStreamException {
        // CDATA counts as text, so the enclosing end tag stays on the same line.
        hasText = true;
        writer.writeCData( data );
    }


    public void writeDTD(String dtd) throws XMLStreamException {
        beforeElement();
        writer.writeDTD( dtd );
    }


    public void writeEntityRef(String name) throws XMLStreamException {
        hasText = true;
        writer.writeEntityRef( name );
    }


    public void writeStartDocument() throws XMLStreamException {
        writer.writeStartDocument();
        // Setting started after the declaration puts the first element on a new line after it.
        started = true;
    }


    public void writeStartDocument(String version) throws XMLStreamException {
        writer.writeStartDocument( version );
        started = true;
    }


    public void writeStartDocument(String encoding, String version) throws XMLStreamException {
        writer.writeStartDocument( encoding, version );
        started = true;
    }


    public void writeCharacters(String text) throws XMLStreamException {
        hasText = true;
        writer.writeCharacters( text );
    }


    public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
        hasText = true;
        writer.writeCharacters( text, start, len );
    }


    public String getPrefix(String uri) throws XMLStreamException {
        return writer.getPrefix( uri );
    }


    public void setPrefix(String prefix, String uri) throws XMLStreamException {
        writer.setPrefix( prefix, uri );
    }


    public void setDefaultNamespace(String uri) throws XMLStreamException {
        writer.setDefaultNamespace( uri );
    }


    public void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
        writer.setNamespaceContext( context );
    }


    public NamespaceContext getNamespaceContext() {
        return writer.getNamespaceContext();
    }


    public Object getProperty(String name) throws IllegalArgumentException {
        return writer.getProperty( name );
    }

}
