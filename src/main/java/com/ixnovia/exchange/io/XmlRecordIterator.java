/*
 * Record iterator read from XML that reports its namespace URIs; hasNext may throw
 * XMLStreamException.
 */
package com.ixnovia.exchange.io;

import com.ixnovia.plaant.sync.RecordIterator;

import javax.xml.stream.XMLStreamException;

public interface XmlRecordIterator extends RecordIterator {

    public String[] getNamespaceURIs();

    public boolean hasNext() throws XMLStreamException;
    
}
