/*
 * Builds a RecordWriterMerger that writes to the given XMLStreamWriter.
 */
package com.ixnovia.exchange.io;

import javax.xml.stream.XMLStreamWriter;

public interface RecordWriterMergerFactory {
    
    public RecordWriterMerger createMerger(XMLStreamWriter writer);
    
}
