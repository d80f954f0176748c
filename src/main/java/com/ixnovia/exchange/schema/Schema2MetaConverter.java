/*
 * Converts a ContainerSchema into a ContainerMeta. createContainerMeta creates a ContainerMeta
 * named after the schema and stores it in a field. It then adds one RecordMeta per record schema,
 * carrying the parent name, unique key transience, key names and fields. Field schemas are
 * dispatched by type id to simple or reference handling, and reference fields are split by
 * SchemaBuilder.getReferenceType into table, composite or plain reference fields. The helpers read
 * the stored container, so they only work once createContainerMeta has assigned it; createMeta is
 * the static entry point that does this in order.
 */
package com.ixnovia.exchange.schema;

import com.ixnovia.exchange.DatatypeConverterManager;
import com.ixnovia.exchange.meta.ContainerMeta;
import com.ixnovia.exchange.meta.FieldMeta;
import com.ixnovia.exchange.meta.RecordMeta;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.schema.ContainerSchema;
import com.ixnovia.plaant.sync.schema.FieldSchema;
import com.ixnovia.plaant.sync.schema.RecordSchema;
import com.ixnovia.plaant.sync.schema.ReferenceFieldSchema;
import com.ixnovia.plaant.sync.schema.Relationship;
import com.ixnovia.plaant.sync.schema.RelationshipEnd;
import com.ixnovia.plaant.sync.schema.SimpleFieldSchema;
import com.ixnovia.plaant.sync.schema.UniqueKeySchema;
import com.ixnovia.plaant.sync.schema.impl.SchemaBuilder;

import java.util.Collection;
import java.util.Iterator;

public class Schema2MetaConverter {
	private final ContainerSchema containerSchema;
	/**
	 * Null until createContainerMeta runs. Every create helper dereferences it through the
	 * container's converter manager or addRecordMeta.
	 */
	private ContainerMeta containerMeta;		
	
		
	public Schema2MetaConverter(ContainerSchema container) {
		this.containerSchema = container;
	}
	
	private FieldMeta createSimpleFieldMeta(RecordMeta domainMeta,SimpleFieldSchema fieldSchema) {
		String name = fieldSchema.getName();
		Datatypes.Datatype datatype = fieldSchema.getDatatype();
		DatatypeConverterManager converterManager = containerMeta.getConverterManager();
		// The datatype is stored by the name the container's own converter manager gives it, so
		// the name resolves against that same manager later.
		String datatypeName = converterManager.getTypename(datatype);
		FieldMeta fieldMeta = domainMeta.addSimpleField(name, datatypeName);
		return fieldMeta;
	}
	
	
	private FieldMeta createAnyReferenceFieldMeta(RecordMeta domainMeta,ReferenceFieldSchema fieldSchema) {
		FieldMeta fieldMeta = null;
		// The field kind comes from SchemaBuilder, while the referenced domain and the
		// relationship both come from the far end of the reference.
		int type = SchemaBuilder.getReferenceType(fieldSchema);
		RelationshipEnd farEnd = fieldSchema.getFarEnd();
		RecordSchema referencedRecordSchema = farEnd.getRecordSchema();
		String referencedDomainName = referencedRecordSchema.getName();		
		String fieldName = fieldSchema.getName();
		Relationship relationship = farEnd.getRelationship();
		switch (type) {
		case Field.TABLE: fieldMeta = domainMeta.addTableField(fieldName, referencedDomainName); break;
		case Field.COMPOSITE: fieldMeta = domainMeta.addCompositeField(fieldName, referencedDomainName); break;
		case Field.REFERENCE: fieldMeta = domainMeta.addReferenceField(fieldName, referencedDomainName); break;
		default:
			// Kinds other than table, composite and reference throw, and the message names the
			// relationship.
			throw new RuntimeException("Unsupported relationship='"+relationship+"'");
		}
		String relationshipName = relationship.getName();
		// The relationship name set here is what MetaXmlLS writes as the "relationship" attribute.
		fieldMeta.setRelationship(relationshipName);
		return fieldMeta;
	}
	
	private void createFieldMeta(RecordMeta domainMeta,FieldSchema fieldSchema) {
		int typeId = fieldSchema.getTypeID();
		switch (typeId) {
		// The casts rely on each type id belonging to the matching FieldSchema subclass.
		case SimpleFieldSchema.TYPEID: createSimpleFieldMeta(domainMeta, (SimpleFieldSchema)fieldSchema); break; 
		case ReferenceFieldSchema.TYPEID: createAnyReferenceFieldMeta(domainMeta, (ReferenceFieldSchema)fieldSchema); break; 
		default:
			throw new RuntimeException("Unsupported type-id='"+typeId+"'");
		}
	}
	
	private void createDomainMeta(RecordSchema recordSchema) {
		RecordSchema superSchema = recordSchema.getSuperSchema();
		// A record without a super schema gets a null parent, which MetaXmlLS then writes without
		// a parent attribute.
		String parentDomainName = superSchema==null ? null : superSchema.getName();
		String domainName = recordSchema.getName();
		RecordMeta domainMeta = containerMeta.addRecordMeta(parentDomainName, domainName);	
		
		UniqueKeySchema uniqueKeySchema = recordSchema.getUniqueKeySchema();
		boolean uniqueKeyIsTransient = uniqueKeySchema.isTransient();
		domainMeta.setUniqueKeyTransient(uniqueKeyIsTransient);
		
		Collection<String> fieldNames = uniqueKeySchema.getFieldNames();
		Iterator<String> iter = fieldNames.iterator();
		// Key names are copied into the array in the collection's iteration order, which becomes
		// the order of the unique key parts.
		String[] keyNames = new String[fieldNames.size()];
		int i = 0;
		while(iter.hasNext()) {
			keyNames[i] = iter.next();
			i++;
		}
		domainMeta.setUniqueKeys(keyNames);
		
		// Fields are added in the order getFieldNames returns them, and that order is kept when
		// the record is iterated for output.
		for (String fieldName : recordSchema.getFieldNames()) {
			FieldSchema fieldSchema = recordSchema.getFieldSchema(fieldName);
			createFieldMeta(domainMeta, fieldSchema);
		}				
	}
	
	
	
	
	protected ContainerMeta createContainerMeta() {
		// Each call builds a new ContainerMeta and replaces the stored one, so a second call does
		// not add to the first result.
		containerMeta = new ContainerMeta(containerSchema.getName());					
		Collection<String> recordSchemaNames = containerSchema.getRecordSchemaNames();
		for (String schemaName : recordSchemaNames) {
			RecordSchema recordSchema = containerSchema.getRecordSchema(schemaName);
			createDomainMeta(recordSchema);
		}
		return containerMeta;
	}
	
	
	public static ContainerMeta createMeta(ContainerSchema containerSchema) {
		// A fresh converter per call keeps the stored container from leaking between conversions.
		return new Schema2MetaConverter(containerSchema).createContainerMeta();
	}
	
}
