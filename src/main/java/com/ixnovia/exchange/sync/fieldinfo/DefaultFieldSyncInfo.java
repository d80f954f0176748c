/*
 * Immutable description of one field: its kind, owning domain, local name and transient flag, plus
 * either a data type (simple fields) or a referenced domain (the other kinds). Instances are made
 * only through the static factories. There is one factory per kind, one that reads an internal
 * FieldSchemaImpl, and one that copies a live Field. All of them end in the private constructor,
 * which stores the six values as given.
 */
package com.ixnovia.exchange.sync.fieldinfo;

import com.ixnovia.exchange.sync.FieldSyncInfo;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.schema.ReferenceFieldSchema;
import com.ixnovia.plaant.sync.schema.SimpleFieldSchema;
import com.ixnovia.plaant.sync.schema.impl.FieldSchemaImpl;
import com.ixnovia.plaant.sync.schema.impl.RecordSchemaImpl;
import com.ixnovia.plaant.sync.schema.impl.ReferenceFieldSchemaImpl;
import com.ixnovia.plaant.sync.schema.impl.RelationshipEndImpl;
import com.ixnovia.plaant.sync.schema.impl.SchemaBuilder;

/**
 * Default implementation, supports the transient flag
 * 
 */
public class DefaultFieldSyncInfo implements FieldSyncInfo
{
  private static final long serialVersionUID = 1338661622295899724L;
  /**
   * The factories store Field.SIMPLE, REFERENCE, TABLE or COMPOSITE here. For reference schemas,
   * createFieldInfo(FieldSchemaImpl) stores whatever SchemaBuilder.getReferenceType returns.
   */
  private final int type;
  private final Domain domain;
  private final String localName;
  private final boolean isTransient;
  /**
   * Null unless the instance describes a simple field.
   */
  private final Datatypes.Datatype datatype;
  /**
   * Null for simple fields, because the simple-field paths never set it.
   */
  private final Domain referencedDomain;

  /**
   * This overload and the next differ only in the static type of the last argument. Passing a
   * literal null there, for example new DefaultFieldSyncInfo(t, d, "x", false, null), does not
   * compile because the call is ambiguous; a cast is needed.
   */
  protected DefaultFieldSyncInfo(int type,
      Domain domain,
      String localName,
      boolean isTransient,
      Domain referencedDomain)
  {
    // The data type is left null for the reference-like kinds.
    this(type, domain, localName, isTransient, null, referencedDomain);
  }

  protected DefaultFieldSyncInfo(int type,
      Domain domain,
      String localName,
      boolean isTransient,
      Datatypes.Datatype datatype)
  {
    this(type, domain, localName, isTransient, datatype, null);    
  }
  
  /**
   * Fields are stored without null checks, so a null domain or name only fails later, in callers
   * such as a cache keyed on the domain's QName.
   */
  private DefaultFieldSyncInfo(int type,
      Domain domain,
      String localName,
      boolean isTransient,
      Datatypes.Datatype datatype,
      Domain referencedDomain)
  {
    this.type = type;
    this.domain = domain;
    this.localName = localName;
    this.isTransient = isTransient;
    this.datatype = datatype;
    this.referencedDomain = referencedDomain;
  }

  /**
   * {@inheritDoc}
   */
  public int getType() {
    return type;
  }

  /**
   * {@inheritDoc}
   */
  public Domain getDomain() {
    return domain;
  }

  /**
   * {@inheritDoc}
   */
  public String getLocalName() {
    return localName;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isTransient() {
    return isTransient;
  }

  /**
   * {@inheritDoc}
   */
  public Datatypes.Datatype getDataType() {
    return datatype;
  }

  /**
   * {@inheritDoc}
   */
  public Domain getReferencedDomain() {
    return referencedDomain;
  }

  public static DefaultFieldSyncInfo createSimpleFieldInfo(Domain domain,
      String localName,
      boolean isTransient,
      Datatypes.Datatype datatype)
  {
    final int type = Field.SIMPLE;
    return new DefaultFieldSyncInfo(type, domain, localName, isTransient, datatype);
  }

  /**
   * The reference, composite and table factories differ only in the kind constant they store; each
   * keeps the referenced domain and leaves the data type null.
   */
  public static DefaultFieldSyncInfo createReferenceFieldInfo(Domain domain,
      String localName,
      boolean isTransient,
      Domain referencedDomain)
  {
    final int type = Field.REFERENCE;
    return new DefaultFieldSyncInfo(type, domain, localName, isTransient, referencedDomain);
  }

  public static DefaultFieldSyncInfo createCompositeFieldInfo(Domain domain,
                                                              String localName,
                                                              boolean isTransient,
                                                              Domain referencedDomain)
  {
    final int type = Field.COMPOSITE;
    return new DefaultFieldSyncInfo(type, domain, localName, isTransient, referencedDomain);
  }

  public static DefaultFieldSyncInfo createTableFieldInfo(Domain domain,
                                                          String localName,
                                                          boolean isTransient,
                                                          Domain referencedDomain)
  {
    final int type = Field.TABLE;
    return new DefaultFieldSyncInfo(type, domain, localName, isTransient, referencedDomain);
  }

  /**
   * Vytvori novou instanci dle interniho schema
   * 
   * @param fieldSchema
   *          interni schema
   * @param transientField
   *          zda je sloupec transientni
   * @return instance {@link FieldSyncInfo} zalozena na internim schematu
   */
  public static DefaultFieldSyncInfo createFieldInfo(FieldSchemaImpl fieldSchema, boolean transientField) {
    // type is a blank final: every case must assign it, and the default throws, so no instance is
    // built with an unset kind.
    final int type;
    Datatypes.Datatype datatype = null;
    Domain referencedDomain = null;
    switch (fieldSchema.getTypeID()) {
      case SimpleFieldSchema.TYPEID: {
        type = Field.SIMPLE;
        SimpleFieldSchema ssf = (SimpleFieldSchema) fieldSchema;
        datatype = ssf.getDatatype();
        break;
      }

      // For reference schemas the kind is derived from the far end of the relationship via
      // SchemaBuilder.getReferenceType. The referenced domain is taken from the referenced record
      // schema's domain.
      case ReferenceFieldSchema.TYPEID: {
        ReferenceFieldSchemaImpl rfs = (ReferenceFieldSchemaImpl) fieldSchema;
        RecordSchemaImpl rs = rfs.getReferencedRecordSchema();
        RelationshipEndImpl endImpl = rfs.getFarEnd();
        type = SchemaBuilder.getReferenceType(endImpl);
        referencedDomain = rs.getDomain();
        break;
      }

      // Any schema type id other than the simple and reference ones ends here with a
      // RuntimeException.
      default:
        throw new RuntimeException("NYI");
    }

    Domain domain = fieldSchema.getDomain();
    String localName = fieldSchema.getName();    
    // The transient flag comes from the caller's argument, not from the schema object.
    return new DefaultFieldSyncInfo(type, domain, localName, transientField, datatype, referencedDomain);
  }
  
  /**
   * Vytvori novou instanci dle realneho sloupce
   * 
   * @param field
   *          sloupec
   * @return nova instance dle realneho sloupce
   */
  public static DefaultFieldSyncInfo createFieldInfo(Field field) 
  {
    // The kind is copied from field.getType(), and the switch casts the field to the matching
    // interface to read either its data type or its referenced domain. A field whose getType does
    // not match its class fails with ClassCastException. An unknown kind such as 7 throws with the
    // message "Unsupported type='7'".
    int type = field.getType();
    Domain domain = field.getDomain();
    String localName = field.getLocalName();
    boolean isTransient = field.isTransient();

    Datatypes.Datatype datatype = null;
    Domain referencedDomain = null;
    switch(type) {
      case Field.SIMPLE:
        datatype = ((SimpleField) field).getDataType();
        break;
      case Field.REFERENCE:
        referencedDomain = ((ReferenceField) field).getReferencedDomain();
        break;
      case Field.TABLE:
        referencedDomain = ((TableField) field).getReferencedDomain();
        break;
      case Field.COMPOSITE:
        referencedDomain = ((CompositeField) field).getReferencedDomain();
        break;
      default:
        throw new RuntimeException("Unsupported type='" + type + "'");
    }

    // Whatever the field returned is kept as is, including a null referenced domain or data type.
    return new DefaultFieldSyncInfo(type, domain, localName, isTransient, datatype, referencedDomain);
  }
}
