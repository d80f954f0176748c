package com.ixnovia.exchange.sync.fieldinfo;

import com.ixnovia.exchange.sync.ExchangeDynamicSchemaBuilder;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.schema.impl.ContainerSchemaImpl;
import com.ixnovia.plaant.sync.schema.impl.FieldSchemaImpl;
import com.ixnovia.plaant.sync.schema.impl.ReferenceFieldSchemaImpl;
import com.ixnovia.plaant.sync.schema.impl.SimpleFieldSchemaImpl;

/**
 * Generuje instance {@link com.ixnovia.exchange.sync.FieldSyncInfo}. Vytvorene instance uklada do cache
 * dle domeny a nazvu sloupce; pro sloupce, ktere v cache nejsou, doplni schema pomoci
 * {@link ExchangeDynamicSchemaBuilder}.
 * 
 */
public class DynamicFieldSyncInfoBbuilder {
  /* doplnuje schema o sloupce, pro ktere se vytvari FieldSyncInfo */
  private final ExchangeDynamicSchemaBuilder schemaBuilder;   
  /* pro kazdou domenu mapa sloupcu */
  private final FieldSyncInfoCache cache;

  /**
   * Konstruktor bez vychoziho schematu.
   */
  public DynamicFieldSyncInfoBbuilder() { 
    this(null);
  }

  /**
   * Konstruktor.
   * 
   * @param schema
   *          schema, nad kterym se generuji instance {@link com.ixnovia.exchange.sync.FieldSyncInfo}
   */
  public DynamicFieldSyncInfoBbuilder(ContainerSchemaImpl schema) { 
    // Each builder owns its own cache, so infos are never shared between builders.
    schemaBuilder = new ExchangeDynamicSchemaBuilder(schema);
    cache = new FieldSyncInfoCache();
  }

  /**
   * Vytvori z interniho popisu sloupce novy FieldSyncInfo a vlozi ho do cache.
   * 
   * @param fieldSchema
   *          vnitrni popis sloupce
   * @param transientField
   *          jestli je pole transientni
   * @return externi FieldSyncInfo
   */
  private DefaultFieldSyncInfo registerFieldSchema(FieldSchemaImpl fieldSchema, boolean transientField) {
    // Overwrites any entry with the same domain QName and local name. The public lookups call this
    // only on a cache miss.
    final DefaultFieldSyncInfo fieldSyncInfo = DefaultFieldSyncInfo.createFieldInfo(fieldSchema, transientField);
    
    cache.addFieldSyncInfo(fieldSyncInfo);
    
    return fieldSyncInfo;
  }

  /**
   * Vrati {@link com.ixnovia.exchange.sync.FieldSyncInfo} pro jednoduchy sloupec.
   * 
   * @param domain 
   *          domena sloupce
   * @param fieldName 
   *          local name
   * @param dataType 
   *          datatype
   * @param transientField
   *          transient pole
   * @return FieldSyncInfo z cache nebo nove vytvorene
   */
  public DefaultFieldSyncInfo getSimpleFieldSyncInfo(Domain domain, String fieldName, Datatypes.Datatype dataType, boolean transientField) {
    DefaultFieldSyncInfo result;

    // The cache key is the domain QName plus the local name only. A later call with another
    // datatype or transient flag returns the info registered first, unchanged. The cast holds
    // because registerFieldSchema is the only writer to this private cache.
    result = (DefaultFieldSyncInfo) cache.getFieldSyncInfo(domain, fieldName);

    if (result == null) {
      // registruj 
      SimpleFieldSchemaImpl sfs = schemaBuilder.analyseSimpleField(domain, fieldName, dataType);

      result = registerFieldSchema(sfs, transientField);
    }

    return result;
  }

  /**
   * Vrati {@link com.ixnovia.exchange.sync.FieldSyncInfo} pro jednoduchy sloupec
   * 
   * @param simpleField
   *          sloupec na kterem se dana logika provadi
   * @return {@link com.ixnovia.exchange.sync.FieldSyncInfo} instance pro jednoduchy sloupec
   */
  public DefaultFieldSyncInfo getSimpleFieldSyncInfo(SimpleField simpleField) 
  {
    // Only the field's metadata is read; its value plays no part.
    final Domain domain = simpleField.getDomain();
    final String fieldName = simpleField.getLocalName();
    final Datatypes.Datatype dataType = simpleField.getDataType();
    final boolean transientField = simpleField.isTransient();
    return getSimpleFieldSyncInfo(domain, fieldName, dataType, transientField);
  }

  /**
   * Vrati {@link com.ixnovia.exchange.sync.FieldSyncInfo} pro referencni sloupec.
   * 
   * @param domain
   *          domena, do ktere patri dany sloupec
   * @param fieldName
   *          local name daneho sloupce
   * @param refDomain
   *          referencovana domena
   * @param transientField
   *          pole je transientni
   * @return FieldSyncInfo z cache nebo nove vytvorene
   */
  public DefaultFieldSyncInfo getReferenceFieldSyncInfo(Domain domain, String fieldName, Domain refDomain, boolean transientField) {
    DefaultFieldSyncInfo result;

    // The kind is not checked on a hit. A name first registered as another kind of field is
    // returned as it is.
    result = (DefaultFieldSyncInfo) cache.getFieldSyncInfo(domain, fieldName);

    if (result == null) {
      // registruj 
      ReferenceFieldSchemaImpl rfs = schemaBuilder.analyseReferenceField(domain, fieldName, refDomain);

      result = registerFieldSchema(rfs, transientField);
    }

    return result;
  }  

  /**
   * Factory pro reference fields
   * 
   * @param referenceField 
   *          sloupec, ke kteremu vytvarime FieldSyncInfo
   * @return FieldSyncInfo pro sloupec
   */
  public DefaultFieldSyncInfo getReferenceFieldSyncInfo(ReferenceField referenceField) 
  {
    final Domain domain = referenceField.getDomain();
    final String fieldName = referenceField.getLocalName();
    final Domain refDomain = referenceField.getReferencedDomain();
    final boolean transientField = referenceField.isTransient();
    
    return getReferenceFieldSyncInfo(domain, fieldName, refDomain, transientField); 
  }

  /**
   * Vrati {@link com.ixnovia.exchange.sync.FieldSyncInfo} pro kompozitni sloupec.
   * 
   * @param domain
   *          domena, do ktere patri dany sloupec
   * @param fieldName
   *          local name daneho sloupce
   * @param refDomain
   *          referencovana domena
   * @param transientField
   *          pole je transientni
   * @return FieldSyncInfo z cache nebo nove vytvorene
   */
  public DefaultFieldSyncInfo getCompositeFieldSyncInfo(Domain domain, String fieldName, Domain refDomain, boolean transientField) {
    DefaultFieldSyncInfo result;

    // Same cache rule as the other lookups: the first registration for this domain and name wins.
    result = (DefaultFieldSyncInfo) cache.getFieldSyncInfo(domain, fieldName);

    if (result == null) {
      // registruj 
      ReferenceFieldSchemaImpl cf = schemaBuilder.analyseCompositeField(domain, fieldName, refDomain);

      result = registerFieldSchema(cf, transientField);
    }

    return result;
  }

  /**
   * Factory pro composite fields
   * 
   * @param referenceField 
   *          sloupec, ke kteremu vytvarime FieldSyncInfo
   * @return FieldSyncInfo pro sloupec
   */
  public DefaultFieldSyncInfo getCompositeFieldSyncInfo(CompositeField referenceField) 
  {
    final Domain domain = referenceField.getDomain();
    final String fieldName = referenceField.getLocalName();
    final Domain refDomain = referenceField.getReferencedDomain();
    final boolean transientField = referenceField.isTransient();
 
    return getCompositeFieldSyncInfo(domain, fieldName, refDomain, transientField);
  }
  
  /**
   * Vrati {@link com.ixnovia.exchange.sync.FieldSyncInfo} pro tabulkovy sloupec.
   * 
   * @param domain
   *          domena, do ktere patri dany sloupec
   * @param fieldName
   *          local name daneho sloupce
   * @param refDomain
   *          referencovana domena
   * @param transientField
   *          pole je transientni
   * @return FieldSyncInfo z cache nebo nove vytvorene
   */
  public DefaultFieldSyncInfo getTableFieldSyncInfo(Domain domain, String fieldName, Domain refDomain, boolean transientField) {
    DefaultFieldSyncInfo result;

    // Same cache rule as the other lookups: the first registration for this domain and name wins.
    result = (DefaultFieldSyncInfo) cache.getFieldSyncInfo(domain, fieldName);
    
    if (result == null) {
      // registruj 
      ReferenceFieldSchemaImpl tf = schemaBuilder.analyseTableField(domain, fieldName, refDomain);

      result = registerFieldSchema(tf, transientField);
    }

    return result;
  }  
  
  /**
   * Factory pro table fields
   * 
   * @param referenceField 
   *          sloupec, ke kteremu vytvarime FieldSyncInfo
   * @return FieldSyncInfo pro sloupec
   */
  public DefaultFieldSyncInfo getTableFieldSyncInfo(TableField referenceField) 
  {
    final Domain domain = referenceField.getDomain();
    final String fieldName = referenceField.getLocalName();
    final Domain refDomain = referenceField.getReferencedDomain();
    final boolean transientField = referenceField.isTransient();
 
    return getTableFieldSyncInfo(domain, fieldName, refDomain, transientField); 
  }

  /**
   * Factory metoda. Vezme {@link Field} a v zavislosti na jeho typu vraci instanci
   * {@link com.ixnovia.exchange.sync.FieldSyncInfo}.
   * 
   * @param field
   *          sloupec, pro ktery hledam FieldSyncInfo
   * @return FieldSyncInfo pro sloupec
   * @throws RuntimeException
   *           v pripade nepodporovaneho typu sloupce
   */
  public DefaultFieldSyncInfo getFieldSyncInfo(Field field) {
    // Dispatches by type code. The cast fails when the code does not match the field's interface.
    int type = field.getType();
    switch(type) {
      case Field.SIMPLE:
        return getSimpleFieldSyncInfo((SimpleField) field);
      case Field.REFERENCE:
        return getReferenceFieldSyncInfo((ReferenceField) field);
      case Field.TABLE:
        return getTableFieldSyncInfo((TableField) field);
      case Field.COMPOSITE:
        return getCompositeFieldSyncInfo((CompositeField) field);
      default:
        throw new RuntimeException("Unsupported type='" + type + "'");
    }
  }

  /**
   * Vrati {@link com.ixnovia.exchange.sync.FieldSyncInfo} pro vnitrni {@link FieldSchemaImpl}.
   * 
   * @param fieldSchema
   *          interni schema sloupce
   * @return FieldSyncInfo z cache nebo nove vytvorene
   * @throws RuntimeException
   *           v pripade nepodporovaneho typu schematu sloupce
   */
  public DefaultFieldSyncInfo getFieldSyncInfo(FieldSchemaImpl fieldSchema) {
    // Here the transient flag is read from the schema itself, whereas the other lookups take it as
    // a parameter.
    final boolean transientField = fieldSchema.isTransient();

    final Domain domain = fieldSchema.getDomain();
    final String fieldName = fieldSchema.getName();

    DefaultFieldSyncInfo result = (DefaultFieldSyncInfo) cache.getFieldSyncInfo(domain, fieldName);

    if (result == null) {
      // On a miss the given schema is registered directly, without analysis by the schema builder.
      result = registerFieldSchema(fieldSchema, transientField);
    }

    return result;
  }

  /**
   * Only the schema builder is updated; no FieldSyncInfo is created or cached.
   */
  public void createUniqueKeyDefinition(UniqueKey key) {
    schemaBuilder.analyseUniqueKey(key);
  }
}
