/*
 * Collects the children of a pe:meta element into Properties: each child's name attribute becomes
 * a key and its text the value, and applyResult hands the result to an XMLRecord. The pe:meta
 * start must arrive first, because that is where props is created.
 */
package com.ixnovia.plaant.sync.impl.xml;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MetaBuilder extends DivertHandler {

	private Properties props;
	private String key;
	private StringBuffer value;

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("pe:meta".equals(qName)) {
			props = new Properties();
			return;
		}

		key = attributes.getValue("name");
		// A fresh buffer for each child keeps the text of one property from leaking into the next.
		value = new StringBuffer();
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text that arrives before the first child element is ignored.
		if (value == null) {
			return;
		}
		value.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("pe:meta".equals(qName)) {
			return;
		}

		props.setProperty(key, value.toString());
	}

	public void applyResult(XMLRecord rec) {
		rec.setProperties(props);
	}

	public Properties getProperties() {
		return props;
	}

}
