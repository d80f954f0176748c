/*
 * Turns a ContainerMeta into a ContainerSchemaImpl using a SchemaBuilder. createContainerSchema
 * creates a new builder, names the container, and walks each record, adding its fields by type and
 * then its unique key. getRecordSchema creates record schemas lazily, parents first, so the target
 * of any field exists before the field is built. Reference and table fields first look in the
 * target record for a reference field with the same relationship name pointing back. If one exists
 * they join it, otherwise they start a new relationship. The schemaBuilder field is shared by all
 * helpers and is only set by createContainerSchema.
 */
package com.ixnovia.exchange.schema;

import com.ixnovia.exchange.DatatypeConverterManager;
import com.ixnovia.exchange.meta.ContainerMeta;
import com.ixnovia.exchange.meta.FieldMeta;
import com.ixnovia.exchange.meta.RecordMeta;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.schema.ReferenceFieldSchema;
import com.ixnovia.plaant.sync.schema.impl.ContainerSchemaImpl;
import com.ixnovia.plaant.sync.schema.impl.FieldSchemaImpl;
import com.ixnovia.plaant.sync.schema.impl.RecordSchemaImpl;
import com.ixnovia.plaant.sync.schema.impl.ReferenceFieldSchemaImpl;
import com.ixnovia.plaant.sync.schema.impl.SchemaBuilder;

import java.util.Collection;

public class Meta2SchemaConvertor {

  private final ContainerMeta containerMeta;
  /**
   * Null until createContainerSchema runs, and replaced on each run. Every helper below
   * dereferences it.
   */
  private SchemaBuilder schemaBuilder;

  protected Meta2SchemaConvertor(ContainerMeta containerMeta) {
    this.containerMeta = containerMeta;
  }

  private void createBinaryField(RecordSchemaImpl recordSchema, FieldMeta fieldMeta) {
    throw new RuntimeException("NYI");
  }

  /**
   * Finds the reference field of recordSchema that belongs to the given
   * relationship and points to referencedRecordSchemaName.
   */
  private ReferenceFieldSchemaImpl getRelationshipField(RecordSchemaImpl recordSchema,
      String referencedRecordSchemaName, String relationShipName) {
    Collection<String> fieldNames = recordSchema.getFieldNames();
    // A record without fields yields no match, and the method returns null, just as it does when
    // nothing matches.
    if (fieldNames != null) {
      for (String fieldName : fieldNames) {
        FieldSchemaImpl fieldSchema = recordSchema.getFieldSchema(fieldName);
        if (ReferenceFieldSchema.TYPEID == fieldSchema.getTypeID()) {
          ReferenceFieldSchemaImpl referenceFieldSchema = (ReferenceFieldSchemaImpl) fieldSchema;
          String referenceRelationshipName = referenceFieldSchema.getRelationshipName();
          // Both the relationship name and the target must match. For example, for relationship R1
          // on Customer, a reference field of Order tagged R1 pointing to Customer qualifies,
          // while one tagged R1 pointing elsewhere does not.
          if (relationShipName.equals(referenceRelationshipName)) {
            String fieldReferencedRecordSchemaName = referenceFieldSchema
                .getReferencedRecordSchemaName();
            if (referencedRecordSchemaName.equals(fieldReferencedRecordSchemaName)) {
              return referenceFieldSchema;
            }
          }
        }
      }
    }
    return null;
  }

  private ReferenceFieldSchemaImpl findOpositeFieldSchema(RecordSchemaImpl recordSchema,
      FieldMeta fieldMeta) {
    String relationShipName = fieldMeta.getRelationship();
    // Only fields with a relationship can pair with an opposite side. relationShipName is non-null
    // in getRelationshipField because it is checked here.
    if (relationShipName != null) {
      String referencedRecordSchemaName = fieldMeta.getReferencedDomain();
      RecordSchemaImpl referencedRecordSchema = getRecordSchema(referencedRecordSchemaName);
      // The search runs in the referenced record for a field pointing back at this record. Whether
      // a match exists depends on whether the other side was already built, which follows the
      // iteration order of containerMeta.
      return getRelationshipField(referencedRecordSchema, recordSchema.getName(), relationShipName);
    }
    return null;
  }

  private void createTableField(RecordSchemaImpl recordSchema, FieldMeta fieldMeta) {
    String tableFieldName = fieldMeta.getName();
    ReferenceFieldSchemaImpl opositeFieldSchema = findOpositeFieldSchema(recordSchema, fieldMeta);
    if (opositeFieldSchema != null) {
      // The opposite reference side already exists, so the table field is joined to it instead of
      // creating a second relationship.
      schemaBuilder.joinAndCreateSimpleTabFieldSchema(recordSchema, tableFieldName,
          opositeFieldSchema);
    } else {
      String referencedDomainName = fieldMeta.getReferencedDomain();
      RecordSchemaImpl referencedRecordSchema = getRecordSchema(referencedDomainName);
      String relationshipName = fieldMeta.getRelationship();
      schemaBuilder.createSimpleTabFieldSchema(relationshipName, recordSchema, tableFieldName,
          referencedRecordSchema);
    }
  }

  private void createCompositeField(RecordSchemaImpl recordSchema, FieldMeta fieldMeta) {
    String compositeFieldName = fieldMeta.getName();
    String referencedDomainName = fieldMeta.getReferencedDomain();
    RecordSchemaImpl referencedRecordSchema = getRecordSchema(referencedDomainName);
    String relationshipName = fieldMeta.getRelationship();
    // Composite fields never look for an opposite side and always create their own relationship.
    schemaBuilder.createSimpleCompositeField(relationshipName, recordSchema, compositeFieldName,
        referencedRecordSchema);
  }

  private void createReferenceField(RecordSchemaImpl recordSchema, FieldMeta fieldMeta) {
    String referenceFieldName = fieldMeta.getName();
    String referencedDomainName = fieldMeta.getReferencedDomain();
    // Fetched before the opposite lookup so that the target schema exists even when the field has
    // no relationship. findOpositeFieldSchema only creates it when a relationship name is set.
    RecordSchemaImpl referencedRecordSchema = getRecordSchema(referencedDomainName);
    ReferenceFieldSchemaImpl opositeFieldSchema = findOpositeFieldSchema(recordSchema, fieldMeta);
    if (opositeFieldSchema != null) {
      schemaBuilder.joinAndCreateSimpleRefFieldSchema(recordSchema, referenceFieldName,
          opositeFieldSchema);
    } else {
      String relationshipName = fieldMeta.getRelationship();
      schemaBuilder.createSimpleRefFieldSchema(relationshipName, recordSchema, referenceFieldName,
          referencedRecordSchema);
    }
  }

  private void createSimpleField(RecordSchemaImpl recordSchema, FieldMeta fieldMeta) {
    String name = fieldMeta.getName();
    String datatypeName = fieldMeta.getDatatype();
    DatatypeConverterManager converterManager = containerMeta.getConverterManager();
    // The stored type name is turned back into a Datatype by the container's converter manager.
    // The name must be one that the manager knows.
    Datatypes.Datatype datatype = converterManager.getDatatype(datatypeName);
    schemaBuilder.createSimpleFieldSchema(recordSchema, name, datatype);
  }

  private RecordSchemaImpl getRecordSchema(String recordSchemaName) {
    ContainerSchemaImpl containerSchema = schemaBuilder.getContainerSchema();
    RecordSchemaImpl recordSchema = containerSchema.getRecordSchema(recordSchemaName);
    if (recordSchema == null) {
      // The name must exist in containerMeta, because domainMeta is dereferenced at once. Parents
      // are resolved recursively: for C with parent B with parent A, asking for C creates A, then
      // B, then C.
      RecordMeta domainMeta = containerMeta.getRecordMeta(recordSchemaName);
      String parentRecordSchemaName = domainMeta.getParent();
      RecordSchemaImpl parentRecordSchema = (parentRecordSchemaName == null) ? null
          : getRecordSchema(parentRecordSchemaName);
      boolean uniqueKeyIsTransient = domainMeta.isUniqueKeyTransient();
      recordSchema = schemaBuilder.createRecordSchema(parentRecordSchema, recordSchemaName,
          uniqueKeyIsTransient);
    }
    return recordSchema;
  }

  private void createRecordSchema(RecordMeta domain) {
    String recordSchemaName = domain.getName();
    RecordSchemaImpl recordSchema = getRecordSchema(recordSchemaName);
    for (FieldMeta fieldMeta : domain) {
      // 0 simple, 1 reference, 2 table, 3 composite, 4 binary
      int type = fieldMeta.getType();
      switch (type) {
      case Field.SIMPLE:
        createSimpleField(recordSchema, fieldMeta);
        // continue goes to the next field of the for loop. The switch itself has no break.
        continue;
      case Field.REFERENCE:
        createReferenceField(recordSchema, fieldMeta);
        continue;
      case Field.TABLE:
        createTableField(recordSchema, fieldMeta);
        continue;
      case Field.COMPOSITE:
        createCompositeField(recordSchema, fieldMeta);
        continue;
      case Field.BINARY:
        createBinaryField(recordSchema, fieldMeta);
        continue;
      default:
        throw new RuntimeException("Unsupported type='" + type + "'");
      }

    }
    // Set after the loop, once every field of the record has been created.
    schemaBuilder.setUniqueKey(recordSchema, domain.getUniqueKeyNames());
  }

  protected ContainerSchemaImpl createContainerSchema() {
    schemaBuilder = new SchemaBuilder();
    schemaBuilder.setContainerSchemaName(containerMeta.getName());
    // Records already created as parents or field targets are reused by getRecordSchema here
    // instead of being created again.
    for (RecordMeta domain : containerMeta) {
      createRecordSchema(domain);
    }
    return schemaBuilder.getContainerSchema();
  }

  public static ContainerSchemaImpl createShema(ContainerMeta container) {
    return new Meta2SchemaConvertor(container).createContainerSchema();
  }
}
