/*
 * Writes synchronization records as XML through a StAX XMLStreamWriter, leaving the layout of each
 * record to a RecordFormater that writes to the same stream. A caller brackets output with
 * startDocument and startRootElement, writes records or closures, then finishes with endElement
 * and endDocument. writeDocument runs that whole sequence for a single record.
 */
package com.ixnovia.exchange.io;

import com.ixnovia.exchange.getters.FieldReferenceGetter;
import com.ixnovia.exchange.io.keys.RecordFormater;
import com.ixnovia.exchange.io.keys.UniqueRecordFormater;
import com.ixnovia.exchange.uitls.XmlStreamLS;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Record;

import java.util.Collection;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes records as an XML document. The layout of each record is
 * delegated to a {@link RecordFormater}.
 */
public class RecordWriter implements IOConstants {

    /**
     * Taken from the formater, so the document frame and the record bodies go to one stream.
     */
    private final XMLStreamWriter writer;

    private final RecordFormater formater;

    /**
     * @throws XMLStreamException
     */
    public RecordWriter() throws XMLStreamException {
        this( XmlStreamLS.createXMLSystemOutWriter() );
    }
    
    public RecordWriter(XMLStreamWriter writer) {
        this(new UniqueRecordFormater(writer));
    }
    
    public RecordWriter(RecordFormater formater) {
        this.writer = formater.getXMLStreamWriter(); 
        this.formater = formater;
    }

    /**
     * @throws XMLStreamException
     * @see javax.xml.stream.XMLStreamWriter#flush()
     */
    public void flush() throws XMLStreamException {
        writer.flush();
    }

    public void close() throws XMLStreamException {
        writer.close();
    }

    /**
     * @throws XMLStreamException
     * @see javax.xml.stream.XMLStreamWriter#writeStartDocument()
     */
    public void startDocument() throws XMLStreamException {
        writer.writeStartDocument();
    }

    /**
     * @throws XMLStreamException
     */
    public void endDocument() throws XMLStreamException {
        writer.writeEndDocument();
        writer.flush();
    }

    public void writeDocument(Record record) throws XMLStreamException {
        startDocument();
        writeRootElement(record);
        endDocument();
    }

    public void startRootElement() throws XMLStreamException {
        // Resets the formater's posted-meta state, so each root element starts without meta posted
        // under an earlier one.
        formater.clearPostedMeta();
        
        final String prefix = "pe";
        final String localName = "export";
        final String uri = "http://www.exporter.example/export";
        writer.writeStartElement(prefix, localName, uri);
        // The namespace must be declared right after the start element, while attributes are still
        // allowed; setPrefix then binds the prefix for later elements in that URI.
        writer.writeNamespace(prefix, uri);
        writer.setPrefix(prefix, uri);

    }

    public void endElement() throws XMLStreamException {
        writer.writeEndElement();
    }

    public void writeRootElement(Record record) throws XMLStreamException {
        
        startRootElement();
        // Null is passed for the used domains, as none are known for a lone record.
        writeRecord(record, null);
        endElement();
    }

    public void writeRecord(Record record,
            Collection<Domain> usedDomains) throws XMLStreamException {
        
        formater.formatRecord(record, usedDomains, FieldReferenceGetter.INSTANCE);
        
    }

    public void writeClosure(AbstractClosureMerger.ClosureReferenceGetter closure) throws XMLStreamException {
        // The closure itself is handed over, so a formater can use it as the getter for the
        // closure's records.
        formater.formatClosure(closure);
    }

}
