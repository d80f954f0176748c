/*
 * Holds the string names used by the exchange XML format: the sync namespace, the records
 * container, the record identity attributes, and the meta section that describes domains, their
 * fields and unique keys. Several constants share the same text, so the element they are used on
 * is what tells them apart.
 */
package com.ixnovia.exchange;

/*
 * A collections of Plaant/XML constants.
 *  
 */
public interface Constants
{
    // common                                  
    public static final String HTTP_WWW_IXNOVIA_COM_SYNC = "http://www.vendor.example/sync";

    // definitions produced from meta model
    public static final String RECORDS_ELEMENT = "records";
    public static final String ID_ATTR = "id";
    public static final String ID_REF_ATTR = "id-ref";

    // meta information
    public static final String META_CONTAINER_ELEMENT = "meta";
    public static final String META_DOMAIN_ELEMENT = "domain";
    public static final String META_FIELDS_ELEMENT = "fields";
    public static final String META_FIELD_ELEMENT = "field";
    public static final String META_UKEY_ELEMENT = "ukey";
    public static final String META_UKEY_NAME_ELEMENT = "name";
    public static final String META_UKEY_NAME_VALUE_ATTR = "value";

    public static final String META_ATRR_URI = null;
    /**
     * META_DOMAIN_NAME_ATTR, META_FIELD_NAME_ATTR and META_UKEY_NAME_ELEMENT all hold "name", so
     * code that tells them apart must rely on the enclosing element, not on the string.
     */
    public static final String META_DOMAIN_NAME_ATTR = "name";
    public static final String META_PARENT_DOMAIN_ATTR = "parent";
    public static final String META_TRANSIENT_UNIQUE_KEY_ATTR = "transient-unique-key";    
    public static final String META_FIELD_NAME_ATTR = "name";
    public static final String META_FIELD_TYPE_ATTR = "type";
    public static final String META_FIELD_PART_OF_UNIQUE_KEY_ATTR = "part-of-unique-key";    
    
    // field specific
    public static final String META_FIELD_DATATYPE_ATTR = "datatype";
    public static final String META_FIELD_REFERENCED_DOMAIN_ATTR = "ref";
    public static final String META_FIELD_RELATIONSHIP_NAME_ATTR = "relationship";
    
    
}
