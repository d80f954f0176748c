/*
 * Adapts a RecordWriter to the merge callbacks of AbstractClosureMerger. The start callback opens
 * the document and the root element, each merged closure is written inside it, and the end
 * callback closes the root, the document and the writer. XMLStreamException is wrapped in
 * RuntimeException because these callbacks declare no checked exceptions.
 */
package com.ixnovia.exchange.io;

import javax.xml.stream.XMLStreamException;

public class RecordWriterMerger extends AbstractClosureMerger {

    private final RecordWriter recordWriter;

    public RecordWriterMerger(final RecordWriter recordWriter) {
        this.recordWriter = recordWriter;
    }
    
    /**
     * @see com.ixnovia.exchange.io.AbstractClosureMerger#notifyStartMerge()
     */
    public void notifyStartMerge() {
        try {
            recordWriter.startDocument();
            recordWriter.startRootElement();
        } catch (XMLStreamException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @see com.ixnovia.exchange.io.AbstractClosureMerger#notifyEndMerge()
     */
    public void notifyEndMerge() {
        try {
            // Closes the root element opened in notifyStartMerge before the document is ended.
            recordWriter.endElement();
            recordWriter.endDocument();
            recordWriter.close();
        } catch (XMLStreamException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @see com.ixnovia.exchange.io.AbstractClosureMerger#mergeClosure(AbstractClosureMerger.ClosureReferenceGetter)
     */
    public void mergeClosure(AbstractClosureMerger.ClosureReferenceGetter getter) {
        try {
            recordWriter.writeClosure(getter);
        } catch (XMLStreamException e) {
            throw new RuntimeException(e);
        }
    }

}
