/*
 * Writes fields as XML into a caller-supplied StringBuffer, acting as both the field visitor and
 * the datatype visitor. Each field visit skips transient fields; otherwise it wraps the content in
 * an element named prefix:localName, with the prefix taken from the namespace cache for the
 * field's domain. Simple fields hand the buffer to their datatype, which appends the escaped or
 * formatted value. Reference, composite and table fields write one child element per key. That
 * child is an empty element with a pe:refid attribute from the index or, with no index, the
 * referenced record rendered inline.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Renders field content in XML format
 */
public class FieldRenderer implements FieldVisitor, Datatypes.Visitor {


	/**
	 * When null, reference and table fields are written by rendering the referenced records
	 * inline.
	 */
	protected final Index index;
	protected final NSCache nsCache;
	/**
	 * Shared with the caller; visits only append, so several fields can be written one after
	 * another.
	 */
	protected final StringBuffer buffer;
	protected final Set usedNS = new HashSet();

	public FieldRenderer(NSCache nsCache, StringBuffer buffer, Index index) {
		this.nsCache = nsCache;
		this.buffer = buffer;
		this.index = index;
	}

	public Object visit(ReferenceField rf, Object data) {

		if (rf.isTransient()) {
			return data;
		}

		String nsPrefix = nsCache.getPrefix(rf.getDomain().getQName());
		String tagName = rf.getLocalName();

		buffer.append("<").append(nsPrefix).append(":").append(tagName).append(">");

		Domain referencedDomain = rf.getReferencedDomain();
		String refPrefix = nsCache.getPrefix(referencedDomain.getQName());

		UniqueKey refKey = rf.getKey();
		// A null key leaves an empty element, e.g. <a:owner></a:owner>; with a key and an index
		// the output looks like <a:owner><b:Person pe:refid='42'/></a:owner>.
		if (refKey != null) {
			if (index != null) {
				// The pe prefix is written literally rather than taken from the namespace cache;
				// getRecordIdOrGenerate supplies an id even for a key not yet indexed.
				buffer
					.append("<")
					.append(refPrefix)
					.append(":")
					.append(rf.getReferencedDomain().getLocalName())
					.append(" ")
					.append("pe")
					.append(":")
					.append("refid")
					.append("='")
					.append(index.getRecordIdOrGenerate(refKey))
					.append("'")
					.append("/>");
			} else {
				// no index: render the referenced record inline
				FieldArrayRenderer far = new FieldArrayRenderer(nsCache);
				far.renderBody(refKey, refPrefix
					+ ":"
					+ rf.getReferencedDomain().getLocalName(), this.buffer);
			}
		}
		buffer.append("</").append(nsPrefix).append(":").append(tagName).append(">");
		return data;
	}

	public Object visit(SimpleField sf, Object data) {
		if (sf.isTransient()) {
			return data;
		}
		String nsPrefix = nsCache.getPrefix(sf.getDomain().getQName());
		String tagName = sf.getLocalName();
		buffer.append("<").append(nsPrefix).append(":").append(tagName).append(">");
		// The buffer is passed as visitor data, so the datatype visit appends the value between
		// the two tags.
		sf.getDataType().accept(sf, this, buffer);
		buffer.append("</").append(nsPrefix).append(":").append(tagName).append(">");
		return data;
	}

	public Object visit(TableField tf, Object data) {
		if (tf.isTransient()) {
			return data;
		}
		String nsPrefix = nsCache.getPrefix(tf.getDomain().getQName());
		String tagName = tf.getLocalName();

		buffer.append("<").append(nsPrefix).append(":").append(tagName).append(">");
		String refPrefix = nsCache.getPrefix(tf.getReferencedDomain().getQName());
		UniqueKey[] keys = tf.getKeys();
		// Null entries are skipped and the others are written in array order.
		for (int i = 0; i < keys.length; i++) {
			UniqueKey key = keys[i];
			if (key != null) {
				if (index != null) {
					buffer
						.append("<")
						.append(refPrefix)
						.append(":")
						.append(tf.getReferencedDomain().getLocalName())
						.append(" ")
						.append("pe")
						.append(":")
						.append("refid")
						.append("='")
						.append(index.getRecordIdOrGenerate(key))
						.append("'")
						.append("/>");
				} else {
					// no index: render the referenced record inline
					FieldArrayRenderer far = new FieldArrayRenderer(nsCache);
					far.renderBody(key, refPrefix
						+ ":"
						+ tf.getReferencedDomain().getLocalName(), this.buffer);
				}
			}
		}
		buffer.append("</").append(nsPrefix).append(":").append(tagName).append(">");
		return data;
	}

	public Object visit(CompositeField cf, Object data) {
		// A composite field is written exactly like a reference field through this cast.
		return this.visit((ReferenceField) cf, data);
	}

	public Object visit(SimpleField sf, Datatypes.Text t, Object data) {
		StringBuffer buffer = (StringBuffer) data;
		// Text is the only datatype whose value is escaped.
		buffer.append(normalizeString(sf.getValue()));
		return data;
	}

	public Object visit(SimpleField sf, Datatypes.Double d, Object data) {
		StringBuffer buffer = (StringBuffer) data;
		buffer.append(normalizeValue(sf.getValue()));
		return data;
	}

	public Object visit(SimpleField sf, Datatypes.Integer i, Object data) {
		StringBuffer buffer = (StringBuffer) data;
		buffer.append(normalizeValue(sf.getValue()));
		return data;
	}

	public Object visit(SimpleField sf, Datatypes.Boolean b, Object data) {
		StringBuffer buffer = (StringBuffer) data;
		buffer.append(normalizeValue(sf.getValue()));
		return data;
	}

	public Object visit(SimpleField sf, Datatypes.Date d, Object data) {
		StringBuffer buffer = (StringBuffer) data;
		if (sf.getValue() == null)
			buffer.append("");
		else {
			// Uses the pattern FieldBuilder parses, so only the date part is written.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String s = sdf.format((Date) sf.getValue());
			buffer.append(s);
		}
		return data;
	}

	public Object visit(SimpleField sf, Datatypes.Time t, Object data) {
		StringBuffer buffer = (StringBuffer) data;
		if (sf.getValue() == null)
			buffer.append("");
		else {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			String s = sdf.format((Date) sf.getValue());
			buffer.append(s);
		}
		return data;
	}

	public Object visit(BinaryField bf, Object data) {
		// Binary fields add nothing to the buffer.
		return null;
	}

	public Object visit(SimpleField sf, Datatypes.Decimal d, Object data) {
		StringBuffer buffer = (StringBuffer) data;
		buffer.append(normalizeValue(sf.getValue()));
		return data;
	}

	public Object visit(SimpleField sf, Datatypes.Binary b, Object context) {
		throw new UnsupportedOperationException();
	}

	/**
	 * For example, "a<b & c" becomes "a&lt;b &amp; c". Quotes are left alone, which suits element
	 * content but not attribute values.
	 */
	static String normalizeString (Object val) {
		// Null is written as empty text, which FieldBuilder reads back as null.
		if (val == null) return "";
		String sval = val.toString();

		// escape '&' first so the entities added below are not escaped again
		sval = sval.replaceAll("&","&amp;");  

		sval = sval.replaceAll("<","&lt;");
		sval = sval.replaceAll(">","&gt;");
		return sval;
	}
	

	static Object normalizeValue (Object val) {
		// The result is appended with StringBuffer.append(Object), so its toString is written
		// unescaped; e.g. Double 12.5 gives "12.5".
		return (val == null) ? "" : val;
	}
}
