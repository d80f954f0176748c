/*
 * Builds record metadata from two RELAX NG schema streams, one describing indexes and one
 * describing instances. Both are parsed the same way: the reader is positioned past the leading
 * element, then each following sibling start element is handed to RNGRecordSchemaLS.readDefine,
 * and non-null results are collected. createMeta then gives each instance record whose name
 * matches an index record a unique key made of that index record's field names, and returns the
 * instance metadata.
 */
package com.ixnovia.exchange.schema;

import com.ixnovia.exchange.meta.ContainerMeta;
import com.ixnovia.exchange.meta.FieldMeta;
import com.ixnovia.exchange.meta.RecordMeta;
import com.ixnovia.exchange.uitls.RNGRecordSchemaLS;
import com.ixnovia.exchange.uitls.XmlStreamLS;

import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class RNG2Meta {
	
	// skips the start element that precedes the defines
	private void skipStart(XMLStreamReader indexSchema) throws XMLStreamException {		
		indexSchema.next();
		XmlStreamLS.toStartTag(indexSchema);
		XmlStreamLS.skipToEnd(indexSchema);
	}
		
	/**
	 * Stops at the first end element met at this level. readDefine must therefore consume each
	 * element through its end, or a nested end tag would end the loop early. The reader is built
	 * on this container's converter manager, so every record it yields shares it.
	 */
	private ContainerMeta readDefines(XMLStreamReader indexSchema) throws XMLStreamException {
		ContainerMeta meta = new ContainerMeta();		
		RNGRecordSchemaLS rngRecordSchemals = new RNGRecordSchemaLS(meta.getConverterManager());
		
		while (true) {
			indexSchema.next();
			if (indexSchema.isStartElement()) {
				RecordMeta recordMeta = rngRecordSchemals.readDefine(indexSchema);
				if (recordMeta!=null) {
					meta.addRecordMeta(recordMeta);
				}
			} else if (indexSchema.isEndElement()) {
				break;
			}
		}
		
		return meta;
	}
	
	private ContainerMeta parseIndexSchema(XMLStreamReader indexSchema) throws XMLStreamException {		
		XmlStreamLS.toStartTag(indexSchema);		
		skipStart(indexSchema);		
		return readDefines(indexSchema);
	}
	
	
	private ContainerMeta parseInstanceSchema(XMLStreamReader instanceSchema) throws XMLStreamException {		
		XmlStreamLS.toStartTag(instanceSchema);
		skipStart(instanceSchema);
		return readDefines(instanceSchema);
	}
	
	public static ContainerMeta createMeta(XMLStreamReader indexSchema,XMLStreamReader instanceSchema) throws XMLStreamException {
		RNG2Meta rng2meta = new RNG2Meta();
		ContainerMeta indexMeta = rng2meta.parseIndexSchema(indexSchema);
		// Both parsed containers are printed to standard output as a trace.
		System.out.println("Index: "+indexMeta);
		ContainerMeta instanceMeta = rng2meta.parseInstanceSchema(instanceSchema);	
		System.out.println("Instance: "+instanceMeta);
		for (RecordMeta index : indexMeta) {
			ArrayList<String> names = new ArrayList<String>();
			for (FieldMeta f : index) {
				String fieldName = f.getName();
				names.add(fieldName);
			}
			RecordMeta instanceRecordMeta = instanceMeta.getRecordMeta(index.getName());
			// Replaces the instance record's unique key with the index record's field names in
			// iteration order. For example, index "order" with fields id and region gives instance
			// "order" the key [id, region].
			instanceRecordMeta.setUniqueKeys(names.toArray(new String[names.size()]));
		}
		
		return instanceMeta;
	}
}
