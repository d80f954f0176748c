/*
 * Converts record metadata between RELAX NG define blocks and RecordMeta objects. readDefine walks
 * a StAX reader positioned on a define, takes a leading ref as the parent domain, and passes each
 * field element to readFieldMeta, which picks the field kind from its first child tag. writeDefine
 * emits the same layout through RNGSchemaWriter, so each write method produces the tag shape its
 * read counterpart expects. Domains are namespace URIs, mapped to and from prefixes by the
 * namespace context of the reader or writer.
 */
package com.ixnovia.exchange.uitls;

import com.ixnovia.exchange.DatatypeConverterManager;
import com.ixnovia.exchange.meta.FieldMeta;
import com.ixnovia.exchange.meta.FieldMetaFilter;
import com.ixnovia.exchange.meta.RecordMeta;
import com.ixnovia.exchange.schema.RNGTypes;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Field;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class RNGRecordSchemaLS {

	private final DatatypeConverterManager datatypeConverterManager;

	public RNGRecordSchemaLS(DatatypeConverterManager datatypeConverterManager) {
		this.datatypeConverterManager = datatypeConverterManager;
	}

	private String syncType2rngType(Datatypes.Datatype syncType) {
		return RNGTypes.INSTANCE.toRNGType(syncType);
	}

	// TODO: Faire ça plus simplement ?
	private String resolveDomain(XMLStreamReader reader, String ncname) {
		// Only the text before the first colon is used, so "pe:IRP" yields the URI bound to pe; a
		// name with no colon gives idx -1 and substring throws StringIndexOutOfBoundsException.
		int idx = ncname.indexOf(":");
		String prefix = ncname.substring(0, idx);
		return reader.getNamespaceURI(prefix);
	}

	/**
	 * Retourne la valeur de l'attribut name du tag.
	 * 
	 * @param indexSchema
	 * @return L'attribut name du tag.
	 */
	private String getNameAttr(XMLStreamReader indexSchema) {
		return indexSchema.getAttributeValue(null, "name");
	}

	/**
	 * The cursor starts on zeroOrMore: nextTag reaches the nested domain element, skipToEnd
	 * consumes it, and the last nextTag lands on the end of zeroOrMore, so readFieldMeta's own
	 * nextTag then reaches the field's end tag.
	 */
	private FieldMeta readTableFieldMeta(XMLStreamReader reader, RecordMeta recordMeta, String fieldName) throws XMLStreamException {
		// on recherche la table pour savoir: champ table
		reader.nextTag();
		String referencedDomainName = resolveDomain(reader, getNameAttr(reader)); // <zeroOrMore><pe:deed pe:refid="pe:maindis"

		XmlStreamLS.skipToEnd(reader);

		reader.nextTag();

		return recordMeta.addTableField(fieldName, referencedDomainName);
	}

	/**
	 * There is no wrapper tag here, so the cursor is already on the nested domain element and only
	 * that element is skipped.
	 */
	private FieldMeta readCompositeFieldMeta(XMLStreamReader reader, RecordMeta recordMeta, String fieldName) throws XMLStreamException {
		// <pe:field pe:refid="pe:IRP">
		String referencedDomainName = resolveDomain(reader, getNameAttr(reader));
		XmlStreamLS.skipToEnd(reader);
		return recordMeta.addCompositeField(fieldName, referencedDomainName);		
	}

	/**
	 * Same cursor walk as readTableFieldMeta, with optional as the wrapper around the nested
	 * domain element.
	 */
	private FieldMeta readReferenceFieldMeta(XMLStreamReader reader, RecordMeta recordMeta, String fieldName) throws XMLStreamException {
		// <optional><pe:address pe:refid="pe:CATALOGIRP">
		reader.nextTag();
		String referencedDomainName = resolveDomain(reader, getNameAttr(reader));
		XmlStreamLS.skipToEnd(reader);
		reader.nextTag();
		return recordMeta.addReferenceField(fieldName, referencedDomainName);
	}

	/**
	 * The type attribute must be read before skipToEnd leaves the data start tag; it is mapped to
	 * a Datatype and then to the manager's type name, the reverse of writeSimpleField.
	 */
	private FieldMeta readSimpleFieldMeta(XMLStreamReader reader, RecordMeta recordMeta, String fieldName) throws XMLStreamException {
		String rngTypeName = reader.getAttributeValue(null, "type");
		XmlStreamLS.skipToEnd(reader);
		Datatypes.Datatype datatype = RNGTypes.INSTANCE.toDatatype(rngTypeName);
		String typeName = datatypeConverterManager.getTypename(datatype);
		return recordMeta.addSimpleField(fieldName, typeName);
	}

	/**
	 * Expects the cursor on a field's element start tag and leaves it on that element's end tag,
	 * so readDefine's loop can step straight to the next field.
	 */
	public FieldMeta readFieldMeta(XMLStreamReader reader, RecordMeta recordMeta, String fieldName) throws XMLStreamException {
		FieldMeta fieldMeta;

		// Cherche la prochaine balise
		reader.nextTag();
		String localName = reader.getLocalName();
		if ("data".equals(localName)) {
			fieldMeta = readSimpleFieldMeta(reader, recordMeta, fieldName);
		} else if ("optional".equals(localName)) {
			fieldMeta = readReferenceFieldMeta(reader, recordMeta, fieldName);
		} else if ("element".equals(localName)) {
			fieldMeta = readCompositeFieldMeta(reader, recordMeta, fieldName);
		} else if ("zeroOrMore".equals(localName)) {
			fieldMeta = readTableFieldMeta(reader, recordMeta, fieldName);
		} else {
			// XXX: Il faut implementer le blob
			throw new RuntimeException("Syntax error: unexpected element name='" + localName + "'");
		}

		// skip end element event
		reader.nextTag();
		
		return fieldMeta;
	}




	/**
	 * Expects the cursor on a define start tag. A define in the exporter namespace is skipped and
	 * gives null; otherwise the cursor ends on the define's end tag.
	 */
	public RecordMeta readDefine(XMLStreamReader reader) throws XMLStreamException {
		RecordMeta recordMeta = null;
		// XXX: Faire ça plus simplement ?
		// On recherche le nom du domaine
		String ncname = getNameAttr(reader);
		String domain = resolveDomain(reader, ncname);		
		if ("http://www.ixnovia.com/plaant/exporter/2003".equals(domain)) {
			// on est sur le namespace priver de l'exporter
			XmlStreamLS.skipToEnd(reader);
			return null;
		}

		// Steps off the define start tag so that toStartTag stops at interleave instead of at the
		// define itself.
		reader.next();

		// Cherche la balise "interleave" et mets le curseur juste apres
		XmlStreamLS.toStartTag(reader);

		// Cherche les fields
		for (reader.next(); true; reader.next()) {
			if (reader.isStartElement()) {
				// XXX: ref est il forcement en premier ?
				// TODO: rename, transientLink
				if (recordMeta == null) {
					String localName = reader.getLocalName();
					// Only the first start element inside interleave is checked for ref, matching
					// writeDefine, which writes the ref before any field; the ref name's prefix
					// gives the parent domain URI.
					if ("ref".equals(localName)) {
						String ncName = reader.getAttributeValue(null, "name");
						String parentDomain = resolveDomain(reader, ncName);
						recordMeta = new RecordMeta(parentDomain, domain);
						// skip end event
						reader.nextTag();
						continue;
					}
					// No leading ref: the record gets no parent and this same element is read as a
					// field below.
					recordMeta = new RecordMeta(null, domain);
				}

				// Lecture d'un element fields / define
				String fieldNCName = getNameAttr(reader);
				// Les champs d'un autre domaine sont ignores
				String fieldNamespace = resolveDomain(reader, fieldNCName);
				// Compared with the record's name, which writeDefine also treats as the domain
				// URI; a field in another namespace is consumed to its end tag and not added.
				if(!fieldNamespace.equals(recordMeta.getName())) {
					XmlStreamLS.skipToEnd(reader);
					continue;
				}
				String fieldName = resolveLocalName(fieldNCName);
				readFieldMeta(reader, recordMeta, fieldName);
			} else if (reader.isEndElement()) {
				// Each field is left on its own end tag, so the first end tag met here is
				// interleave's; nextTag then moves to the define's end tag.
				reader.nextTag();
				break;
			}
		}
		return recordMeta;
	}

	private String resolveLocalName(String ncName) {
		// For "pe:IRP" this gives "IRP"; without a colon idx is -1 and the whole name is kept.
		int idx = ncName.indexOf(':');
		return ncName.substring(idx+1);
	}

	/**
	 * Writes a define named prefix:uri around an interleave holding an optional parent ref and the
	 * fields the filter accepts; each domain URI used needs a prefix bound in the writer, else
	 * getPrefix gives null.
	 */
	public void writeDefine(RNGSchemaWriter writer, RecordMeta domainMeta,
			FieldMetaFilter filter) throws XMLStreamException {
		String name = domainMeta.getName();
		String ncname = writer.createNCName(name, name);

		writer.beginDefine(ncname);

		// Une grammaire pour le domaine
		writer.beginRNGElement("interleave");

		// ref
		String parent = domainMeta.getParent();
		// The ref must come first, since readDefine only recognises it as the first element of
		// interleave.
		if (parent != null) {
			String parentNCName = writer.createNCName(parent, parent);
			writer.ref(parentNCName);
		}

		// Les fields
		writeFieldsMeta(writer, domainMeta, filter);

		writer.end();
		writer.end();
	}

	private void writeFieldsMeta(RNGSchemaWriter writer,
			RecordMeta domainMeta, FieldMetaFilter filter) throws XMLStreamException {
		String prefix = writer.getPrefix(domainMeta.getName());
		for (FieldMeta fieldMeta : domainMeta) {
			if (filter.accept(fieldMeta)) {
				writeField(writer, prefix, fieldMeta);
			}
		}
	}

	private void writeField(RNGSchemaWriter writer, String prefix,
			FieldMeta fieldMeta) throws XMLStreamException {
		// Each kind gets the first child tag that readFieldMeta dispatches on: data, optional,
		// element or zeroOrMore.
		switch (fieldMeta.getType()) {
		case Field.SIMPLE:
			writeSimpleField(writer, prefix, fieldMeta);
			break;
		case Field.COMPOSITE:
			writeCompositeField(writer, prefix, fieldMeta);
			break;
		case Field.TABLE:
			writeTableField(writer, prefix, fieldMeta);
			break;
		case Field.REFERENCE:
			writeReferenceField(writer, prefix, fieldMeta);
			break;
		case Field.BINARY:
			writeBinaryField(prefix, fieldMeta);
			break;
		default:
			throw new RuntimeException("Unknow Field.type="+fieldMeta.getType());
		}
	}

	private void writeBinaryField(String prefix, FieldMeta fieldMeta) {
		// TODO: BinaryField
		throw new RuntimeException("NYI");
	}

	private void writeTableField(RNGSchemaWriter writer, String prefix,
			FieldMeta fieldMeta) throws XMLStreamException {
		String ncname = prefix + ":" + fieldMeta.getName();
		writer.beginElement(ncname);

		writer.beginRNGElement("zeroOrMore");
		writeTransientKeyDef(writer, fieldMeta);
		writer.end();

		writer.end();
	}

	private void writeCompositeField(RNGSchemaWriter writer, String prefix,
			FieldMeta fieldMeta) throws XMLStreamException {
		String ncname = prefix + ":" + fieldMeta.getName();
		writer.beginElement(ncname);
		writeTransientKeyDef(writer, fieldMeta);
		writer.end();
	}

	private void writeReferenceField(RNGSchemaWriter writer, String prefix,
			FieldMeta fieldMeta) throws XMLStreamException {
		String ncname = prefix + ":" + fieldMeta.getName();
		writer.beginElement(ncname);

		writer.beginRNGElement("optional");
		writeTransientKeyDef(writer, fieldMeta);
		writer.end();

		writer.end();
	}

	// <element name="pe:maindis"><attribute name="pe:refid"><data type="integer"/></attribute></element>
	private void writeTransientKeyDef(RNGSchemaWriter writer,
			FieldMeta fieldMeta) throws XMLStreamException {
		// The nested element is named by the referenced domain's prefix and carries an integer
		// pe:refid attribute; on reading, only that name's prefix is used and the rest is skipped.
		String referencedDomain = fieldMeta.getReferencedDomain();
		String refDomainNCName = writer.createNCName(referencedDomain,
				referencedDomain);
		writer.beginElement(refDomainNCName);
		writer.beginAttribute("pe:refid");
		writer.datatype("integer");
		writer.end();
		writer.end();
	}

	private void writeSimpleField(RNGSchemaWriter writer, String prefix,
			FieldMeta fieldMeta) throws XMLStreamException {
		// <pe:xxx><data type="whatever"/></pe:xxx>

		// <pe:xxx>
		String ncname = prefix + ":" + fieldMeta.getName();
		writer.beginElement(ncname);

		// <data .../>
		String typeName = fieldMeta.getDatatype();
		// Type name to Datatype to RNG type name, the reverse of readSimpleFieldMeta.
		Datatypes.Datatype datatype = datatypeConverterManager.getDatatype(typeName);
		String syncType = syncType2rngType(datatype);
		writer.datatype(syncType);

		// </pe:xxx>
		writer.end();
	}

}
