/*
 * A SAX handler that finds the element whose exporter-namespace id attribute equals the wanted id
 * and builds an XMLRecord from it. Each child subtree is fed to a builder, a MetaBuilder for
 * pe:meta and otherwise a FieldBuilder, which applies its result to the record when the subtree
 * ends. divert tracks depth: -1 before the target, 0 directly inside it, and above 0 inside a
 * child. When the target element closes, a SAXControlException carrying the record ends the parse
 * early.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.UniqueKey;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RecordBuilder extends DefaultHandler {

	private final int id;
	private final Index index;
	private final Schema schema;

	// stores the result
	private XMLRecord rec;
	// used to build the current field or meta block
	DivertHandler fbuilder;
	// used to detect when to start/stop building a field
	int divert = -1;

	public RecordBuilder(int id, Index ind, Schema schema) {
		this.schema = schema;
		this.id = id;
		this.index = ind;
	}

	public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException {
		// Once inside the target, every start is passed to the current builder and the depth grows
		// by one.
		if (divert>=0) {
			if ("pe:meta".equals(qName)) {
				fbuilder = new MetaBuilder();
			}
			fbuilder.startElement(uri, localName, qName, attributes);
			divert++;
		} else {
			// Elements without the id attribute, or with another id, are skipped; a non-numeric id
			// makes parseInt throw NumberFormatException.
			String val = attributes.getValue(Schema.EXPORTER_NS, "id");
			if (val==null) return;
			if (this.id != Integer.parseInt(val)) return;
			String ln = localName;
			Domain domain;
			try {
				// The record's domain is resolved from the element's namespace URI.
				domain = schema.getDomain(uri);
			} catch(ContainerException e) {
				throw new SAXException("Unknown domain='"+uri+"'", e);
			}
			UniqueKey uk = index.getUniqueKey(id);
			rec = new XMLRecord(ln, domain, uk, 1);
			fbuilder = new FieldBuilder(schema, index);
			divert = 0;
		}
	}

	public void characters(char[] ch,int start,int length) throws SAXException {
		if (divert>=0) {
			fbuilder.characters(ch, start, length);
		}
	}

	public void endElement(String uri,String localName,String qName) throws SAXException {
		// For <r id='5'><a>x</a></r>, the start of r sets divert to 0, a raises it to 1, the end
		// of a lowers it to 0 and applies the field, and the end of r then throws here.
		if (rec!=null && divert == 0) {
			// the record is complete: stop parsing and hand it over
			throw new SAXControlException(rec);
		}
		if (divert>0) {
			fbuilder.endElement(uri, localName, qName);
			divert--;
			if (divert == 0) {
				fbuilder.applyResult(rec);
				// A fresh builder stops the next child from reusing the previous child's state.
				fbuilder = new FieldBuilder(schema, index);
			}
		} else {
			// Before the target is found, divert stays -1 and end events are ignored.
			if (divert!=-1) {
				// this assertions error shouldnt normally occur
				throw new IllegalStateException("Asserion failed: "+divert+"!="+-1);
			}
		}
	}

}
