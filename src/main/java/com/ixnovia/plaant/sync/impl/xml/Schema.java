/*
 * Declares what the XML store needs from a schema: namespace constants, datatype, field-type and
 * referenced-domain lookups by domain and local name, domain lookup by URI, element registration,
 * the namespace cache, and a flush.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldArray;

public interface Schema {

	String RELAX_NS = "http://relaxng.org/ns/structure/1.0";
	String EXPORTER_NS = "http://www.ixnovia.com/plaant/exporter/2003";
	String XML_SCHEMA_DATATYPES_NS = "http://www.w3.org/2001/XMLSchema-datatypes";

	/**
	 * The prefix paired with EXPORTER_NS, as in the pe:entry, pe:meta and pe:index names that are
	 * written and parsed elsewhere.
	 */
	String EXPORTER_PREFIX = "pe";

	Datatypes.Datatype getSimpleFieldDatatype(Domain domain, String localName) throws ContainerException;

	int getFieldType(Domain domain, String localName) throws ContainerException;

	Domain getReferencedDomain(Domain domain, String localName) throws ContainerException;

	Domain getDomain(String uri) throws ContainerException;

	void addElement(FieldArray element);

	NSCache getNSCache();

	void flush() throws Exception;

}
