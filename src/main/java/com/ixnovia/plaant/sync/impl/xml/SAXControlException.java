/*
 * A SAXException with a fixed message that carries a finished Record out of a SAX parse, so the
 * parse can stop early.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.Record;

import org.xml.sax.SAXException;

public class SAXControlException extends SAXException {

	private final Record record;

	public SAXControlException(Record rec) {
		super("no message");
		this.record = rec;
	}

	public Record getRecord() {
		return record;
	}

}
