/*
 * Writes a ContainerMeta as namespaced XML through StAX and reads the same layout back into a new
 * ContainerMeta. Writing runs writeDocument → writeContainerMeta → writeDomainMeta for each record
 * → writeFieldMeta for each field, which switches on the field's type id to add type-specific
 * attributes. Reading mirrors this with readDocument → readContainerMeta → readDomainMeta →
 * readFieldMeta. Both directions convert type ids through the same TypeName2TypeId mapping. Each
 * reader expects the cursor on its start element and leaves it on the matching end element, and
 * the enclosing loops depend on that.
 */
package com.ixnovia.exchange.schema;

import com.ixnovia.exchange.meta.ContainerMeta;
import com.ixnovia.exchange.meta.FieldMeta;
import com.ixnovia.exchange.meta.RecordMeta;
import com.ixnovia.exchange.meta.TypeName2TypeId;
import com.ixnovia.exchange.uitls.XmlStreamLS;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import com.ixnovia.plaant.sync.Field;

public class MetaXmlLS {

	public static final MetaXmlLS  INSTANCE = new MetaXmlLS();
	
	/**
	 * The same mapping turns ids into names for the "type" attribute and names back into ids when
	 * parsing, so a written document reads back with the same type ids.
	 */
	private final TypeName2TypeId typeNameToTypeId = TypeName2TypeId.getDefault();
	
	/**
	 * Must run right after writeEmptyElement, because StAX attaches attributes to the element most
	 * recently started.
	 */
	private void writeFieldCommonMeta(XMLStreamWriter writer,FieldMeta field) throws XMLStreamException {
		int type = field.getType();
		writer.writeAttribute("name",field.getName());
		writer.writeAttribute("type",typeNameToTypeId.idToName(type));
	}

	/**
	 * Binary fields carry only name and type, which is why readBinaryFieldMeta reads nothing
	 * further.
	 */
	private void writeBinaryFieldMeta(XMLStreamWriter writer,FieldMeta field) throws XMLStreamException {
		writeFieldCommonMeta(writer,field);
	}
	
	/**
	 * "ref" is always written, but "relationship" only when non-null. On reading, an absent
	 * attribute comes back as null from getAttributeValue, so a null relationship round-trips.
	 */
	private void writeTableFieldMeta(XMLStreamWriter writer,FieldMeta field) throws XMLStreamException {
		writeFieldCommonMeta(writer,field);
		writer.writeAttribute("ref",field.getReferencedDomain());
		String relationship = field.getRelationship();
		if (relationship!=null) {
			writer.writeAttribute("relationship",relationship);
		}
	}
	
	private void writeCompositeFieldMeta(XMLStreamWriter writer,FieldMeta field) throws XMLStreamException {
		writeFieldCommonMeta(writer,field);
		writer.writeAttribute("ref",field.getReferencedDomain());
		String relationship = field.getRelationship();
		if (relationship!=null) {
			writer.writeAttribute("relationship",relationship);
		}
	}
	
	private void writeReferenceFieldMeta(XMLStreamWriter writer,FieldMeta field) throws XMLStreamException {
		writeFieldCommonMeta(writer,field);
		writer.writeAttribute("ref",field.getReferencedDomain());
		String relationship = field.getRelationship();
		if (relationship!=null) {
			writer.writeAttribute("relationship",relationship);
		}
	}
	
	/**
	 * "datatype" is the one extra attribute of simple fields, read back by readSimpleFieldMeta.
	 */
	private void writeSimpleFieldMeta(XMLStreamWriter writer,FieldMeta field) throws XMLStreamException {
		writeFieldCommonMeta(writer,field);
		writer.writeAttribute("datatype",field.getDatatype());
	}
	
	private void writeFieldMeta(XMLStreamWriter writer,FieldMeta field) throws XMLStreamException {
		// The field is an empty element, so the switch below only adds attributes and no end
		// element is needed.
		writer.writeEmptyElement("http://vendor.example/sync","field");
		int type = field.getType();
		switch (type) {
		case Field.SIMPLE: writeSimpleFieldMeta(writer,field); break;
		case Field.REFERENCE: writeReferenceFieldMeta(writer,field); break;
		case Field.TABLE: writeTableFieldMeta(writer,field); break;
		case Field.COMPOSITE: writeCompositeFieldMeta(writer,field); break;
		case Field.BINARY: writeBinaryFieldMeta(writer,field); break;
		// Any type id outside the five handled cases throws, naming the id and the field.
		default: throw new RuntimeException("Unknown Type typeId='"+field.getType()+"' field-name='"+field.getName()+"'");
		}		
	}
	
	
	
    /**
     * Produces a domain element with name, an optional parent and a transient-unique-key attribute
     * written only when true, then a fields block, then a ukey block. The ukey block holds one
     * empty name element per key part, in index order: a two-part key gives two name elements
     * carrying value attributes.
     */
    private void writeDomainMeta(XMLStreamWriter writer,RecordMeta dm) throws XMLStreamException {   
    	String parent = dm.getParent();
    	writer.writeStartElement("http://vendor.example/sync","domain");
    	writer.writeAttribute("name",dm.getName());
    	if (parent!=null) {
    		writer.writeAttribute("parent",parent);
    	}
    	if (dm.isUniqueKeyTransient()) {
    		writer.writeAttribute("transient-unique-key","true");
    	}    	
    	
    	writer.writeStartElement("http://vendor.example/sync","fields");
    	for (FieldMeta f : dm) {
    		writeFieldMeta(writer,f);    		
    	}
    	writer.writeEndElement();
    	
    	writer.writeStartElement("http://vendor.example/sync","ukey");
    	
    	for (int i=0;i<dm.getUniqueKeySize();i++) {
    		writer.writeEmptyElement("http://vendor.example/sync","name");
    		writer.writeAttribute("value",dm.getPartOfUniqueKey(i));    		
    	}    	    	
    	writer.writeEndElement();
    	
    	writer.writeEndElement();
    }
    
    public void writeContainerMeta(XMLStreamWriter writer,ContainerMeta container) throws XMLStreamException {
    	// Binds the "meta" prefix to the namespace before the root starts, so elements in that
    	// namespace are written with that prefix.
    	writer.setPrefix("meta", "http://vendor.example/sync");
    	writer.writeStartElement("http://vendor.example/sync","meta");
    	for (RecordMeta dm : container) {
    		writeDomainMeta(writer,dm);
    	}
    	writer.writeEndElement();
    	writer.flush();
    }
    
    /**
     * Adds the XML declaration and document end around writeContainerMeta, which can also be
     * called alone to embed the meta element in a larger stream.
     */
    public void writeDocument(XMLStreamWriter writer,ContainerMeta container) throws XMLStreamException {
    	writer.writeStartDocument();
    	writeContainerMeta(writer,container);	
    	writer.writeEndDocument();
    	writer.flush();
    }
    
        
    private void readSimpleFieldMeta(XMLStreamReader reader,FieldMeta field) {
    	String datatype = reader.getAttributeValue(null,"datatype");
    	field.setDatatype(datatype);    	
    }
    
    private void readCommonReferenceAttrs(XMLStreamReader reader,FieldMeta field) {
    	String reference = reader.getAttributeValue(null,"ref");
    	field.setReferencedDomain(reference);
    	String relationship = reader.getAttributeValue(null,"relationship");
    	field.setRelationship(relationship);
    }
    
    private void readReferenceFieldMeta(XMLStreamReader reader,FieldMeta field) {
    	readCommonReferenceAttrs(reader,field);
    }
    
    private void readCompositeFieldMeta(XMLStreamReader reader,FieldMeta field) {
    	readCommonReferenceAttrs(reader,field);
    }
    
    private void readTableFieldMeta(XMLStreamReader reader,FieldMeta field) {
    	readCommonReferenceAttrs(reader,field);
    }
    
     
    /**
     * Binary fields have no attributes beyond name and type, so there is nothing to read here.
     */
    private void readBinaryFieldMeta(XMLStreamReader reader,FieldMeta field) {
    	
    }
    
    
    private void readFieldMeta(XMLStreamReader reader,RecordMeta domainMeta) throws XMLStreamException {
    	reader.require(XMLStreamConstants.START_ELEMENT, "http://vendor.example/sync", "field");
    	String name = reader.getAttributeValue(null,"name");
    	String typeStr = reader.getAttributeValue(null,"type");
    	int type = typeNameToTypeId.nameToId(typeStr);
    	// The field is added to the record before the switch, so on an unsupported type it is
    	// already in the record when the exception is thrown.
    	FieldMeta field = new FieldMeta(name, type);
    	domainMeta.addFieldMeta(field);    	
    	switch (type) {
    	case Field.SIMPLE: readSimpleFieldMeta(reader,field); break;
    	case Field.REFERENCE: readReferenceFieldMeta(reader,field); break;
    	case Field.TABLE: readTableFieldMeta(reader,field); break;
    	case Field.COMPOSITE: readCompositeFieldMeta(reader,field); break;
    	case Field.BINARY: readBinaryFieldMeta(reader,field); break;
    	default: throw new RuntimeException("Unsupported type='"+typeStr+"' field{domain='"+domainMeta.getName()+"' name='"+name+"'}");    	    	    	
    	}
    	// Since fields are written as empty elements, nextTag lands on this field's end element,
    	// which the fields loop in readDomainMeta expects.
    	reader.nextTag();
    }
    
    public void readDomainMeta(XMLStreamReader reader,ContainerMeta container) throws XMLStreamException {
    	reader.require(XMLStreamConstants.START_ELEMENT, "http://vendor.example/sync", "domain");
    	String name = reader.getAttributeValue(null,"name");
    	String parent = reader.getAttributeValue(null,"parent");
    	// Only the exact string "true" sets the flag. A missing attribute or any other value gives
    	// false, matching the writer, which omits the attribute when false.
    	boolean uniqueKeyIsTransient = "true".equals(reader.getAttributeValue(null,"transient-unique-key"));
    	RecordMeta domainMeta = new RecordMeta(parent,name);
    	container.addRecordMeta(domainMeta);
    	domainMeta.setUniqueKeyTransient(uniqueKeyIsTransient);
    	
    	reader.nextTag();
    	reader.require(XMLStreamConstants.START_ELEMENT, "http://vendor.example/sync", "fields");
    		    	
    	// now fields    	
    	while (true) {
    		// next rather than nextTag, so whitespace between field elements is stepped over. An
    		// end element seen here can only be the fields end, because each field was consumed
    		// through its own end.
    		reader.next();
    		if (reader.isStartElement()) {
    			readFieldMeta(reader,domainMeta);
    		} else if (reader.isEndElement()) {
    			// end of fields
    			break;
    		}
    	}
    	// After the fields end, nextTag reaches either the ukey start or the domain end. In the
    	// latter case the record keeps no unique keys.
    	reader.nextTag();
    	// now ukey element
    	if (reader.isStartElement()) {
    		reader.require(XMLStreamConstants.START_ELEMENT, "http://vendor.example/sync", "ukey");
    	} else {
    		return; // no ukey element
    	}
    	
    	List<String> names = new LinkedList<String>();    	
		while (true) {
			reader.next();
			if (reader.isStartElement()) {
				reader.require(XMLStreamConstants.START_ELEMENT, "http://vendor.example/sync", "name");
				String partOfUniqueKey = reader.getAttributeValue(null,"value");
				names.add(partOfUniqueKey);
				// Moves to the end of the empty name element, so the next loop turn sees either a
				// sibling name or the ukey end.
				reader.nextTag();
			} else if (reader.isEndElement()) {
				// end of ukey
				break;			
			}
		}
    	String[] ukey = names.toArray(new String[names.size()]);
    	domainMeta.setUniqueKeys(ukey);
    	// Leaves the cursor on the domain end element, the same place as the no-ukey return, so
    	// readContainerMeta continues the same way in both cases.
    	reader.nextTag();
    }
    
    /**
     * Reads domain elements until the meta end element and skips any text between them. The cursor
     * must already be on the meta start element.
     */
    public void readContainerMeta(XMLStreamReader reader,ContainerMeta meta) throws XMLStreamException {
		reader.require(XMLStreamConstants.START_ELEMENT, "http://vendor.example/sync", "meta");    	    
		
		while (true) {
			reader.next();
			if (reader.isStartElement()) {
				readDomainMeta(reader,meta);
			} else if (reader.isEndElement()) {
				break;
			}
		}    	    	
    }
    
    public ContainerMeta readDocument(XMLStreamReader reader) throws XMLStreamException {
    	// readContainerMeta requires the cursor on the meta start element, so this call has to
    	// leave it there.
    	XmlStreamLS.toStartTag(reader);
    	ContainerMeta meta = new ContainerMeta();
    	readContainerMeta(reader, meta);    	
    	return meta;    	
    }
    
    public static ContainerMeta loadTestXml() throws XMLStreamException {
    	// Resolved relative to this class's package. getResourceAsStream yields null when the
    	// resource is absent, hence the null check before closing.
    	InputStream is = MetaXmlLS.class.getResourceAsStream("test.xml");
    	try {
    		MetaXmlLS xmlLS = new MetaXmlLS();
    		XMLStreamReader reader = XmlStreamLS.createXMLInputStreamReader(is);
    		try {
    			ContainerMeta meta = xmlLS.readDocument(reader);
    			return meta;
    		} finally {
    			reader.close();
    		}
    	} finally {
    		if (is != null) {
    			try {
    				is.close();
    			} catch (IOException e) {
    				// Closing the stream can throw IOException, which is wrapped to fit this
    				// method's XMLStreamException signature.
    				throw new XMLStreamException(e);
    			}
    		}
    	}
    }
    
    
    public static void print(ContainerMeta meta) throws XMLStreamException {
    	XMLStreamWriter writer = XmlStreamLS.createXMLSystemOutWriter();
    	new MetaXmlLS().writeDocument(writer, meta);
    }
    
    /**
     * Round trip: the test resource is parsed and the resulting metadata is serialized again to
     * standard output.
     */
    public static void main(String[] args) throws XMLStreamException {
    	ContainerMeta meta = loadTestXml();
    	print(meta);
    }
    
}
