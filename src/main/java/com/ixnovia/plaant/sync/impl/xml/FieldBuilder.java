/*
 * Turns the SAX events of one field element into a Field. The first startElement asks the schema
 * for the field kind of the element, by its namespace URI and qualified name, and creates the
 * matching inner builder. That event and every later startElement, characters and endElement call
 * are forwarded to the builder. Each inner builder counts element nesting so it knows when the
 * field's own element closes. The reference, table and composite builders turn refid attributes on
 * nested elements into unique keys through the shared index. getResult and applyResult read the
 * built field, so they need at least one startElement first.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Utility class used to build Field instances from an XML stream
 */
public class FieldBuilder extends DivertHandler {

	/**
	 * Gives the field kind, datatype and referenced domain of each element; the inner builders use
	 * it too.
	 */
	final Schema schema;
	final private Index index;

	/**
	 * Chosen by the first startElement and kept for the rest of the field; while it is null,
	 * characters and endElement do nothing.
	 */
	Builder builder;


	public FieldBuilder(Schema schema, Index index) {
		this.schema = schema;
		this.index = index;
	}

	/**
	 * For a simple field the value exists only after its outermost element has closed, so this
	 * belongs after the last endElement.
	 */
	public void applyResult(XMLRecord rec) {
		rec.addField(builder.getField());
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		try {
			if (builder != null) {
				builder.startElement(uri, localName, qName, attributes);
				return;
			}

			DomainImpl domain = new DomainImpl(uri);
			int type = schema.getFieldType(domain, qName);
			switch (type) {
				case Field.SIMPLE :
					builder = new SimpleFieldBuilder();
					break;
				case Field.REFERENCE :
					builder = new ReferenceBuilder();
					break;
				case Field.TABLE :
					builder = new TableBuilder();
					break;
				case Field.COMPOSITE :
					builder = new CompositeBuilder();
					break;
			}
			// The opening element is forwarded as well, so the new builder counts it as depth 1
			// and, for reference kinds, creates its field from it.
			builder.startElement(uri, localName, qName, attributes);

			return;
		} catch (
			ContainerException e) {
				// Schema and index lookups fail with ContainerException, which is wrapped because
				// the SAX signature declares only SAXException.
				throw new SAXException(e);
			}
	}

	public void characters(char ch[], int start, int length) throws SAXException {
		if (builder != null) {
			builder.characters(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (builder != null) {
			try {
				builder.endElement(uri, localName, qName);
			} catch (Exception e) {
				// Catches every exception, so a bad number or date from a datatype visit reaches
				// the parser as a SAXException.
				throw new SAXException(e);
			}
		}
	}

	public Field getResult() {
		return builder.getField();
	}

	// ================== builder classes ========================================================================
	//              SimpleFieldBuilder , CompositeBuilder, ReferenceBuilder, TableBuilder

	abstract class Builder {
		public abstract Field getField();

		public abstract void startElement(String uri, String localName, String qName, Attributes attributes)
			throws ContainerException;
		public abstract void characters(char[] ch, int start, int length);
		public abstract void endElement(String uri, String localName, String qName) throws Exception;
	}

	/**
	 * Collects the text of the field element and, once it closes, converts it into a typed value
	 * by visiting the schema datatype.
	 */
	class SimpleFieldBuilder extends Builder implements Datatypes.Visitor {
		/**
		 * Takes text from the field element and from any nested elements alike, since characters
		 * does not check depth; SAX may split one text run over several calls.
		 */
		private StringBuffer content = new StringBuffer();
		private SimpleField sf;
		private Datatypes.Datatype simpleFieldDataType;
		private short depth = 0;

		public Field getField() {
			return sf;
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			depth++;
		}

		public void characters(char[] ch, int start, int length) {
			content.append(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName) throws Exception {
			depth--;
			// Depth zero means the field's own element has closed, e.g. <a:price>12.5</a:price>
			// goes to depth 1 then 0 and converts "12.5" once.
			if (depth == 0) {
				String data = content.toString();
				DomainImpl domain = new DomainImpl(uri);
				// Looks up the datatype by the closing element's URI and local name, while the
				// field kind was looked up by qualified name.
				simpleFieldDataType = schema.getSimpleFieldDatatype(domain, localName);
				sf = new XMLSimpleField(null, simpleFieldDataType, localName, domain);
				simpleFieldDataType.accept(sf, this, data);
			}
		}

		public Object visit(SimpleField sf, Datatypes.Text t, Object data) {
			// In every visit an empty text becomes a null value rather than an empty string or
			// zero.
			if ("".equals(data))
				sf.setValue(null);
			else
				sf.setValue(data.toString());
			return data;
		}
		public Object visit(SimpleField sf, Datatypes.Double d, Object data) {
			if ("".equals(data))
				sf.setValue(null);
			else
				sf.setValue(new Double(data.toString()));
			return data;
		}
		public Object visit(SimpleField sf, Datatypes.Integer i, Object data) {
			if ("".equals(data))
				sf.setValue(null);
			else
				sf.setValue(new Integer(data.toString()));
			return data;
		}
		/**
		 * new Boolean gives true only for "true" in any letter case, so "1" or "yes" are stored as
		 * false.
		 */
		public Object visit(SimpleField sf, Datatypes.Boolean b, Object data) {
			if ("".equals(data))
				sf.setValue(null);
			else
				sf.setValue(new Boolean(data.toString()));
			return data;
		}
		/**
		 * Parsed with yyyy-MM-dd, the pattern FieldRenderer writes; a ParseException becomes a
		 * RuntimeException that endElement wraps in a SAXException.
		 */
		public Object visit(SimpleField sf, Datatypes.Date d, Object data) {
			if ("".equals(data))
				sf.setValue(null);
			else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					sf.setValue(sdf.parse(data.toString()));
				} catch (ParseException e) {
					throw new RuntimeException(e);
				}

			}
			return data;
		}
		public Object visit(SimpleField sf, Datatypes.Time t, Object data) {
			if ("".equals(data))
				sf.setValue(null);
			else {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				try {
					sf.setValue(sdf.parse(data.toString()));
				} catch (ParseException e) {
					throw new RuntimeException(e);
				}
			}
			return data;
		}
		/**
		 * Decimal values are stored as Double, the same type Double fields get.
		 */
		public Object visit(SimpleField sf, Datatypes.Decimal d, Object data) {
			if ("".equals(data))
				sf.setValue(null);
			else
				sf.setValue(new Double(data.toString()));
			return data;
		}
		public Object visit(SimpleField sf, Datatypes.Binary b, Object data) {
			throw new UnsupportedOperationException("todo");
		}
	}

	/**
	 * Builds a reference field from the field element and takes its key from a refid attribute on
	 * a nested element.
	 */
	class ReferenceBuilder extends Builder {
		private XMLReferenceField rf;
		short counter;

		public Field getField() {
			return rf;
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws ContainerException {
			counter++;
			// Count 1 is the field element itself, which names the referenced domain; deeper
			// elements stand for the referenced records.
			if (counter == 1) {
				DomainImpl domain = new DomainImpl(uri);
				Domain refDomain = schema.getReferencedDomain(domain, qName);
				rf = new XMLReferenceField(null, refDomain, domain, localName);
			} else {
				String refIdAttribute = attributes.getValue(Schema.EXPORTER_NS, "refid");
				// A nested element without refid is ignored, and with several the last one sets
				// the key; e.g. refid='42' resolves through index.getUniqueKey(42).
				if (refIdAttribute != null) {
					Integer refid = new Integer(refIdAttribute);
					UniqueKey uk = index.getUniqueKey(refid);
					rf.setKey(uk);
				}
			}
		}

		public void characters(char[] ch, int start, int length) {
		}

		public void endElement(String uri, String localName, String qName) {
			counter--;
		}
	}

	/**
	 * Builds a table field whose keys come from one refid per nested element, kept in document
	 * order.
	 */
	class TableBuilder extends Builder {
		private XMLTableField tf;
		short counter;
		List keys = new ArrayList();

		public Field getField() {
			return tf;
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws ContainerException {
			counter++;
			if (counter == 1) {
				DomainImpl domain = new DomainImpl(uri);
				Domain refDomain = schema.getReferencedDomain(domain, qName);
				tf = new XMLTableField(null, refDomain, domain, localName);
			} else {
				// Every nested element must carry a numeric refid; a missing one makes new Integer
				// throw NumberFormatException.
				String refidVal = attributes.getValue(Schema.EXPORTER_NS, "refid");
				Integer refid = new Integer(refidVal);
				UniqueKey uk = index.getUniqueKey(refid);
				keys.add(uk);
			}
		}

		public void characters(char[] ch, int start, int length) {
		}

		public void endElement(String uri, String localName, String qName) {
			counter--;
			// Keys are copied into the field only when the field element closes, e.g. children
			// with refid 3 and 7 give the keys for 3 and 7 in that order.
			if (counter == 0) {
				tf.setKeys((UniqueKey[]) keys.toArray(new UniqueKey[keys.size()]));
			}
		}

	}

	/**
	 * Works like ReferenceBuilder, but the field domain comes from schema.getDomain, and a refid
	 * that does not parse is logged and skipped, leaving any earlier key.
	 */
	class CompositeBuilder extends Builder {
		private XMLCompositeField cf;
		short counter;

		public Field getField() {
			return cf;
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws ContainerException {
			counter++;
			if (counter == 1) {
				Domain domain = schema.getDomain(uri);
				Domain refDomain = schema.getReferencedDomain(domain, qName);
				cf = new XMLCompositeField(null, refDomain, domain, localName);
			} else {
				String sFieldId = attributes.getValue(Schema.EXPORTER_NS, "refid");
				if (sFieldId != null) {
					try {
						Integer refid = new Integer(sFieldId);
						UniqueKey uk = index.getUniqueKey(refid);
						cf.setKey(uk);
					} catch (NumberFormatException e) {
						Log.warn("cannot parse '" + sFieldId + "'");
					}
				}
			}
		}

		public void characters(char[] ch, int start, int length) {
		}

		public void endElement(String uri, String localName, String qName) {
			counter--;
		}

	}
}
