/*
 * Reads a container XML stream through a shared RecordReader, either as a sequence of record
 * closures or flattened into single records. Building a closure iterator moves the stream to the
 * root start tag, collects the namespace URIs declared there other than the root's own, then steps
 * past that tag, so creating an iterator advances the shared stream. Both iterators read one
 * element ahead and keep it until next() hands it out. An empty closure from the RecordReader
 * marks the end of input.
 */
package com.ixnovia.exchange.io;

import com.ixnovia.exchange.meta.ContainerMeta;
import com.ixnovia.exchange.uitls.XmlStreamLS;
import com.ixnovia.plaant.sync.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Read a XML stream and create a {@link RecordsClosure} or a record
 * stream.
 */
public class ContainerReader {

	private final XMLStreamReader reader;
	private final RecordReader recordReader;

	/**
	 * Create a reader
	 */
	public ContainerReader(XMLStreamReader reader) {
		this(new ContainerMeta("container-reader"), reader);
	}
	
	/**
	 * Create a reader
	 */
	public ContainerReader(ContainerMeta meta, XMLStreamReader reader) {
		this.reader = reader;
		recordReader = new RecordReader(meta, reader);
	}
	
	public ContainerClosureIterator createClosureIterator() throws XMLStreamException {
		return  new ContainerClosureIterator();
	}
	
	public XmlRecordIterator createRecordIterator() throws XMLStreamException {
		return  new ContainerRecordIterator();
	}

	class ContainerClosureIterator {
		private String[] domainNames;
		private RecordsClosure closure;
		private boolean done;

		ContainerClosureIterator() throws XMLStreamException {
			
			// move to the root start tag
			XmlStreamLS.toStartTag(reader);

			String rootNamespaceURI = reader.getNamespaceURI();
			
			List<String> list = new ArrayList<String>();
			// read all namespaces of XMLStreamReader except the root one
			int attributeCount = reader.getNamespaceCount();
			for (int i = 0; i < attributeCount; i++) {
				String namespaceURI = reader.getNamespaceURI(i);
				// A null root namespace keeps every declared URI; otherwise entries equal to it
				// are dropped, e.g. root namespace A declaring A and B yields [B].
				if(rootNamespaceURI == null || !rootNamespaceURI.equals(namespaceURI)) {
					list.add(namespaceURI);
				}
			}			
			domainNames = list.toArray(new String[list.size()] );

			// move past the root start tag
			reader.next();
			
		}
		
		public String[] getNamespaceURIs() {
			return domainNames;
		}
		
		private void readNext() throws XMLStreamException {
			if(!done) {
				RecordsClosure next = recordReader.readClosure();
				// Once an empty closure is read, done stays set and no further reads are
				// attempted, so hasNext keeps returning false.
				if(next.isEmpty())
					done = true;
				else
					closure = next;
			}
		}

		public boolean hasNext() throws XMLStreamException {
			if(closure == null) {
				readNext();
			}
			return closure != null;
		}

		public RecordsClosure next() throws XMLStreamException {
			if(closure == null) {
				readNext();
			}

			if(closure == null)
				throw new NoSuchElementException();

			RecordsClosure next  = closure;
			closure = null;
			return next;
		}

	}


	class ContainerRecordIterator implements XmlRecordIterator {
		private final ContainerClosureIterator closureIterator;
		private boolean done;
		private RecordsClosure closure;
		private Record record;

		ContainerRecordIterator() throws XMLStreamException {
			this.closureIterator =  new ContainerClosureIterator();
		}

		public String[] getNamespaceURIs() {
			return closureIterator.getNamespaceURIs();
		}

		private void readNext() throws XMLStreamException {
			record = null;
			if(!done) {
				// The current closure is drained one record at a time with take(); a new closure
				// is fetched only once it is empty, and running out of closures sets done.
				if(closure == null || closure.isEmpty()) {
					if(closureIterator.hasNext()) {
						closure = closureIterator.next();
					} else {
						closure = null;
						done = true;
					}
				} if(closure != null) {
					record = closure.take();
				}
			}
		}

		public boolean hasNext() throws XMLStreamException {
			if(record == null) {
				readNext();
			}
			return record != null;
		}

		public Record next() {

			if(record == null) {
				// next() declares no checked exception, so an XMLStreamException raised while
				// reading ahead is rethrown unchecked.
				try {
					readNext();
				} catch (XMLStreamException e) {
					throw new RuntimeException(e);
				}
			}

			if(record == null)
				throw new NoSuchElementException();

			Record next = record;
			record = null;
			return next;
		}

	}
	
}
