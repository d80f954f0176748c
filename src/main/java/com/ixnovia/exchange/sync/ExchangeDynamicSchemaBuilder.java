/*
 * Builds or checks a record schema model from live fields and unique keys, one call at a time, on
 * top of a SchemaBuilder. Each analyse method first gets the record schema for the field's domain,
 * creating it and its chain of root-domain schemas on demand. It then returns the field schema of
 * that name if one is present, or creates it. A field seen again must agree with what was stored
 * first: the same datatype for simple fields, or the same referenced domain for reference, table
 * and composite fields, or a RuntimeException is thrown.
 */
package com.ixnovia.exchange.sync;

import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.schema.RecordSchema;
import com.ixnovia.plaant.sync.schema.impl.ContainerSchemaImpl;
import com.ixnovia.plaant.sync.schema.impl.FieldSchemaImpl;
import com.ixnovia.plaant.sync.schema.impl.RecordSchemaImpl;
import com.ixnovia.plaant.sync.schema.impl.ReferenceFieldSchemaImpl;
import com.ixnovia.plaant.sync.schema.impl.SchemaBuilder;
import com.ixnovia.plaant.sync.schema.impl.SimpleFieldSchemaImpl;
import com.ixnovia.plaant.sync.schema.impl.UniqueKeySchemaImpl;

public class ExchangeDynamicSchemaBuilder {
	private final SchemaBuilder schemaBuilder;

	public ExchangeDynamicSchemaBuilder() {
		this(null);
	}

	public ExchangeDynamicSchemaBuilder(ContainerSchemaImpl schema) {
		schemaBuilder = new SchemaBuilder(schema);
	}

	public ContainerSchemaImpl getContainerSchema() {
		return schemaBuilder.getContainerSchema();
	}

	/**
	 * Looks the schema up by the domain's qualified name. When it is absent, the root domain's
	 * schema is resolved first by recursion, so for a chain leaf, mid, top with none present, top
	 * is created with no super schema, then mid with top, then leaf with mid.
	 */
	public RecordSchemaImpl getRecordSchema(Domain domain) {
		ContainerSchemaImpl containerSchema = getContainerSchema();
		String recordSchemaName = domain.getQName();
		RecordSchemaImpl recordSchema = containerSchema.getRecordSchema(recordSchemaName);
		if (recordSchema == null) {
			Domain superDomain = domain.getRootDomain();
			RecordSchemaImpl superRecordSchema = superDomain == null ? null : getRecordSchema(superDomain);
			recordSchema = schemaBuilder.createRecordSchema(superRecordSchema, recordSchemaName, false);
		}
		return recordSchema;
	}

	public SimpleFieldSchemaImpl analyseSimpleField(Domain domain, String localName, Datatypes.Datatype datatype) {
		RecordSchemaImpl recordSchema = getRecordSchema(domain);
		// If a field of this name already exists with another schema kind, this cast throws
		// ClassCastException rather than the datatype error below.
		SimpleFieldSchemaImpl fieldSchema = (SimpleFieldSchemaImpl) recordSchema.getFieldSchema(localName);
		if (fieldSchema == null) {
			fieldSchema = schemaBuilder.createSimpleFieldSchema(recordSchema, localName, datatype);
		} else {
			// A field analysed first with one datatype and later with another throws here; the
			// same datatype returns the stored schema unchanged.
			if (!datatype.equals(fieldSchema.getDatatype())) {
				throw new RuntimeException("Error in 'Datatype' schema='" + fieldSchema + "' datatype='" + datatype + "'");
			}
		}
		return fieldSchema;
	}

	public ReferenceFieldSchemaImpl analyseReferenceField(Domain domain, String localName, Domain referencedDomain) {
		RecordSchemaImpl recordSchema = getRecordSchema(domain);
		ReferenceFieldSchemaImpl fieldSchema = (ReferenceFieldSchemaImpl) recordSchema.getFieldSchema(localName);
		if (fieldSchema == null) {
			// The referenced domain's record schema is created on demand too, so a reference may
			// point at a domain not yet seen.
			RecordSchemaImpl referencedRecordSchema = getRecordSchema(referencedDomain);
			fieldSchema = schemaBuilder.createSimpleRefFieldSchema(null, recordSchema, localName, referencedRecordSchema);
		} else {
			Domain schemaReferencedDomain = fieldSchema.getReferencedRecordSchema().getDomain();
			// A null referencedDomain throws NullPointerException here; a domain different from
			// the one stored on the referenced record schema is rejected.
			if (!referencedDomain.equals(schemaReferencedDomain)) {
				throw new RuntimeException("Error in 'ReferencedDomain' schema='" + fieldSchema + "' refDomain='" + referencedDomain + "'");
			}
		}
		return fieldSchema;
	}

	public ReferenceFieldSchemaImpl analyseCompositeField(Domain domain, String localName, Domain referencedDomain) {
		RecordSchemaImpl recordSchema = getRecordSchema(domain);
		ReferenceFieldSchemaImpl fieldSchema = (ReferenceFieldSchemaImpl) recordSchema.getFieldSchema(localName);
		if (fieldSchema == null) {
			RecordSchemaImpl referencedRecordSchema = getRecordSchema(referencedDomain);
			fieldSchema = schemaBuilder.createSimpleCompositeField(null, recordSchema, localName, referencedRecordSchema);
		} else {
			Domain schemaReferencedDomain = fieldSchema.getReferencedRecordSchema().getDomain();
			if (!referencedDomain.equals(schemaReferencedDomain)) {
				throw new RuntimeException("Error in 'ReferencedDomain' schema='" + fieldSchema + "' refDomain='" + referencedDomain + "'");
			}
		}
		return fieldSchema;
	}

	public ReferenceFieldSchemaImpl analyseTableField(Domain domain, String localName, Domain referencedDomain) {
		RecordSchemaImpl recordSchema = getRecordSchema(domain);
		ReferenceFieldSchemaImpl fieldSchema = (ReferenceFieldSchemaImpl) recordSchema.getFieldSchema(localName);
		if (fieldSchema == null) {
			RecordSchemaImpl referencedRecordSchema = getRecordSchema(referencedDomain);
			fieldSchema = schemaBuilder.createSimpleTabFieldSchema(null, recordSchema, localName, referencedRecordSchema);
		} else {
			Domain schemaReferencedDomain = fieldSchema.getReferencedRecordSchema().getDomain();
			if (!referencedDomain.equals(schemaReferencedDomain)) {
				throw new RuntimeException("Error in 'ReferencedDomain' schema='" + fieldSchema + "' refDomain='" + referencedDomain + "'");
			}
		}
		return fieldSchema;
	}

	/**
	 * Dispatches on the field's type code to the matching analyse method; any type outside these
	 * four, such as BINARY, throws.
	 */
	public FieldSchemaImpl analyseField(Field field) {
		int type = field.getType();
		Domain domain = field.getDomain();
		String localName = field.getLocalName();
		switch (type) {
		case Field.SIMPLE:
			Datatypes.Datatype datatype = ((SimpleField) field).getDataType();
			return analyseSimpleField(domain, localName, datatype);
		case Field.REFERENCE:
			Domain referencedDomain = ((ReferenceField) field).getReferencedDomain();
			return analyseReferenceField(domain, localName, referencedDomain);
		case Field.TABLE:
			Domain tableDomain = ((TableField) field).getReferencedDomain();
			return analyseTableField(domain, localName, tableDomain);
		case Field.COMPOSITE:
			Domain compositeDomain = ((CompositeField) field).getReferencedDomain();
			return analyseCompositeField(domain, localName, compositeDomain);
		default:
			throw new RuntimeException("Unsupported type='" + type + "'");
		}
	}

	/**
	 * Changes nothing when the record schema's key already reports itself declared, and only
	 * returns the schema. Otherwise it sets the transient flag and adds the key parts by local
	 * name, in the order the key lists its fields.
	 */
	public RecordSchema analyseUniqueKey(UniqueKey uniqueKey) {
		Domain domain = uniqueKey.getDomain();
		RecordSchemaImpl recordSchema = getRecordSchema(domain);
		UniqueKeySchemaImpl uniqueKeySchema = recordSchema.getUniqueKeySchema();
		if (!uniqueKeySchema.isDeclared()) {
			schemaBuilder.setTransientUniqueKey(recordSchema, uniqueKey.isTransient());
			Field[] fields = uniqueKey.getFields();
			for (int i=0; i<fields.length; i++) {
				Field field = fields[i];
				String keyFieldName = field.getLocalName();
				schemaBuilder.addPartOfUniqueKey(recordSchema, keyFieldName);
			}
		}
		return recordSchema;
	}
}
