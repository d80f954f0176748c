/*
 * String constants for an export document: element and attribute names, a namespace prefix and a
 * URI. The interface declares no methods, only these shared values.
 */
package com.ixnovia.exchange.io;

public interface IOConstants {
    String DOCUMENT_ELEMENT_PREFIX = "pe";
    String DOCUMENT_ELEMENT_LOCALNAME = "export";
    String DOCUMENT_ELEMENT_URI = "http://www.vendor.example/export";
    String RECORD_ELEMENT = "record";
    String UNIQUE_KEY_ELEMENT = "unique-key";
    String ID_ATTR = "id";
    String REFID_ATTR = "ref-id";
    String TYPE_ATTR = "type";
    String TABLE_ATTR = "table";
    String REFERENCE_ATTR = "reference";
    String COMPOSITE_ATTR = "composite";
    String PKEY_ATTR = "pkey";
    String CHAIN_ATTR = "chain";
    String TRANSIENT_ATTR = "transient";
    String RELATIONSHIP_ATTR = "relationship";
}
