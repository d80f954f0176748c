/*
 * Wraps RecordReader as an Exporter, pulling records lazily one closure at a time into a single
 * RecordsClosure and handing them out with take. accept visits every remaining record until the
 * reader returns null, and get returns the head record only when its key matches, so lookups have
 * to follow stream order. done stays set once the input is used up, and stream errors are wrapped
 * in ContainerException.
 */
package com.ixnovia.exchange.io;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.HashCodeEqualsArbiter;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordVisitor;
import com.ixnovia.plaant.sync.UniqueKey;

import javax.xml.stream.XMLStreamException;

public class RecordReaderExporter implements Exporter {

  private final RecordReader reader;
  private final RecordsClosure closure;
  private boolean done;

  public RecordReaderExporter(RecordReader reader) throws XMLStreamException {
    this.reader = reader;
    this.closure = new RecordsClosure();
    // Positions the reader inside the opening element before any record is requested.
    reader.init();
  }
  
  public Object accept(RecordVisitor rv, Object data) throws ContainerException {
    try {
      while (!done) {
        if (closure.isEmpty()) {
          Record record = reader.readClosure(closure);
          if (record == null) {
            done = true;
            return data;
          }
        }
        Record record = closure.take();
        data = rv.visit(record, data);
      }
    } catch (XMLStreamException xe) {
      throw new ContainerException(xe);
    }
    return data;
  }
  
  public Record get(UniqueKey uk) throws ContainerException {
    if (done) {
      return null;
    } else if (closure.isEmpty()) {
      try {
        Record record = reader.readClosure(closure);
        if (record == null) {
          done = true;
          return null;
        }
      } catch (XMLStreamException xe) {
        throw new ContainerException(xe);
      }
    }
    Record first = closure.getFirst();
    UniqueKey key = first.getKey();
    // Only the head record is compared; a key later in the stream returns null without consuming
    // anything.
    boolean equal = HashCodeEqualsArbiter.fieldArraysAreEqual(uk, key);
    if (equal) {
      Record record = closure.take();
      return record;
    } else {
      return null;
    }
  }

}
