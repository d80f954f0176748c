/*
 * Assembles an in-memory schema: one container owns record schemas, their simple and reference
 * fields, their unique keys, and the relationships that join records. A relationship is built from
 * two ends with multiplicities and is registered in the container. Reference fields are then hung
 * on those ends, so that each field points at its far end and is recorded on the near one. Static
 * helpers read this structure back to find the opposite end, the matching field on the other side,
 * and the kind of field a reference represents.
 */
package com.ixnovia.plaant.sync.schema.impl;

import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.schema.FieldSchema;
import com.ixnovia.plaant.sync.schema.Multiplicity;
import com.ixnovia.plaant.sync.schema.RecordSchema;
import com.ixnovia.plaant.sync.schema.ReferenceFieldSchema;
import com.ixnovia.plaant.sync.schema.Relationship;
import com.ixnovia.plaant.sync.schema.RelationshipEnd;

public class SchemaBuilder
{
	/**
	 * Sentinel returned by getReferenceType for multiplicity pairs that map to none of COMPOSITE,
	 * REFERENCE or TABLE.
	 */
	public static final int REFERENCE_TYPE_UNSUPPORTED = -1;

	private final ContainerSchemaImpl containerSchema;

	public SchemaBuilder()
	{
		this(null);
	}

	/**
	 * A null argument gets a fresh container, so getContainerSchema never returns null.
	 */
	public SchemaBuilder(ContainerSchemaImpl containerSchema)
	{
		this.containerSchema= containerSchema == null ? new ContainerSchemaImpl() : containerSchema;
	}

	public ContainerSchemaImpl getContainerSchema()
	{
		return containerSchema;
	}

	public ContainerSchemaImpl setContainerSchemaName(String name)
	{
		containerSchema.setName(name);
		return containerSchema;
	}

	public RecordSchemaImpl createRecordSchema(String name)
	{
		return createRecordSchema(null, name, false);
	}

	/**
	 * Null passes unchecked, which lets createRecordSchema accept no super schema; a schema owned
	 * by another container throws.
	 */
	private void check(RecordSchemaImpl recordSchema)
	{
		if ((recordSchema != null) && (recordSchema.getContainerSchema() != containerSchema)) {
			throw new RuntimeException("RecordSchema is from diferent containerSchema.");
		}
	}

	/**
	 * The record is registered in the container before its unique key exists. The key shares the
	 * record's name, and no fields are put into it here; setUniqueKey or addPartOfUniqueKey fill
	 * it later.
	 */
	public RecordSchemaImpl createRecordSchema(RecordSchemaImpl recordSuperSchema, String name, boolean uniqueKeyIsTransient)
	{
		check(recordSuperSchema);
		RecordSchemaImpl recordSchema= new RecordSchemaImpl();
		recordSchema.setName(name);
		recordSchema.setSuperSchema(recordSuperSchema);
		recordSchema.setContainerSchema(containerSchema);
		containerSchema.putRecordSchema(recordSchema);
		UniqueKeySchemaImpl uniqueKeySchema= new UniqueKeySchemaImpl();
		uniqueKeySchema.setName(name);
		uniqueKeySchema.setRecordSchema(recordSchema);
		uniqueKeySchema.setTransient(uniqueKeyIsTransient);
		recordSchema.setUniqueKeySchema(uniqueKeySchema);
		return recordSchema;
	}

	public SimpleFieldSchemaImpl createSimpleFieldSchema(RecordSchemaImpl recordSchema, String name, Datatypes.Datatype datatype)
	{
		check(recordSchema);
		SimpleFieldSchemaImpl fieldSchema= new SimpleFieldSchemaImpl();
		fieldSchema.setName(name);
		fieldSchema.setDatatype(datatype);
		fieldSchema.setRecordSchema(recordSchema);
		recordSchema.putFieldSchema(fieldSchema);
		return fieldSchema;
	}

	/**
	 * Each name is resolved in the schema that declares it, so key fields may come from a super
	 * schema. Fields are put into the key in array order.
	 */
	public void setUniqueKey(RecordSchemaImpl recordSchema, String[] names)
	{
		UniqueKeySchemaImpl uniqueKeySchema= (UniqueKeySchemaImpl)recordSchema.getUniqueKeySchema();
		uniqueKeySchema.declare();

		for (int i= 0; i < names.length; i++) {
			String fieldName= names[i];
			RecordSchemaImpl declaringSchema= (RecordSchemaImpl)recordSchema.getDeclaringSchema(fieldName);
			FieldSchemaImpl fieldSchema= declaringSchema.getFieldSchema(fieldName);
			uniqueKeySchema.putFieldSchema(fieldSchema);
		}

		recordSchema.setUniqueKeySchema(uniqueKeySchema);
	}

	/**
	 * farEnd is the end the new field points to; the field itself is attached to farEnd's opposite
	 * end.
	 */
	public ReferenceFieldSchemaImpl createReferenceFieldSchema(RecordSchemaImpl recordSchema, String fieldName, RelationshipEndImpl farEnd)
	{
		check(recordSchema);
		RelationshipEndImpl thisEnd= farEnd.getOposite();

		// An end that already carries a field only triggers a warning; the call goes on and
		// attaches the new field in its place.
		if (thisEnd.getReferenceFieldSchema() != null) {
			System.err.println("Warning: RelationshipEnd allready connected !!! end=" + thisEnd);
		}

		ReferenceFieldSchemaImpl fieldSchema= new ReferenceFieldSchemaImpl();
		fieldSchema.setName(fieldName);
		fieldSchema.setRecordSchema(recordSchema);
		fieldSchema.setFarEnd(farEnd);
		thisEnd.setReferenceFieldSchema(fieldSchema);
		recordSchema.putFieldSchema(fieldSchema);
		return fieldSchema;
	}

	/**
	 * Both ends must be fresh. Each end gets a back link to the new relationship, which is also
	 * added to the container.
	 */
	private RelationshipImpl createRelationship(String name, RelationshipEndImpl start, RelationshipEndImpl end)
	{
		if (start.getRelationship() != null) {
			throw new RuntimeException("start.getRelationship()!=null");
		}
		if (end.getRelationship() != null) {
			throw new RuntimeException("end.getRelationship()!=null");
		}
		RelationshipImpl relationship= new RelationshipImpl();
		relationship.setName(name);
		relationship.setStart(start);
		start.setRelationship(relationship);
		relationship.setEnd(end);
		end.setRelationship(relationship);
		containerSchema.addRelationship(relationship);
		return relationship;
	}

	private RelationshipEndImpl createRelationshipEnd(RecordSchemaImpl recordSchema, MultiplicityImpl multiplicity)
	{
		RelationshipEndImpl relationshipEnd= new RelationshipEndImpl();
		relationshipEnd.setMultiplicity(multiplicity);
		relationshipEnd.setRecordSchema(recordSchema);
		return relationshipEnd;
	}

	/**
	 * The one side gets multiplicity 0..1 and the many side 0..N. The ends are linked into the
	 * relationship before any field is built, because field creation looks up the far end's
	 * opposite. A null field name leaves that side without a field.
	 */
	public RelationshipImpl createOneManyRelationShip(String name, RecordSchemaImpl oneRecordSchema, String oneTabFieldName, RecordSchemaImpl manyRecordSchema, String manyRefFieldName)
	{
		check(oneRecordSchema);
		check(manyRecordSchema);
		// Shadows the builder's container with the one record's container, then requires the many
		// record to share it.
		ContainerSchemaImpl containerSchema= oneRecordSchema.getContainerSchema();
		if (manyRecordSchema.getContainerSchema() != containerSchema) {
			throw new RuntimeException("Cannot create relationship. Diferent container schema");
		}

		RelationshipEndImpl oneEnd= createRelationshipEnd(oneRecordSchema, MultiplicityImpl.createMultiplicity_0_1());
		RelationshipEndImpl manyEnd= createRelationshipEnd(manyRecordSchema, MultiplicityImpl.createMultiplicity_0_N());
		RelationshipImpl relationship= createRelationship(name, oneEnd, manyEnd);

		if (oneTabFieldName != null) {
			createReferenceFieldSchema(oneRecordSchema, oneTabFieldName, manyEnd);
		}
		if (manyRefFieldName != null) {
			createReferenceFieldSchema(manyRecordSchema, manyRefFieldName, oneEnd);
		}

		return relationship;
	}

	/**
	 * Both ends get multiplicity 1..1; otherwise the wiring matches createOneManyRelationShip.
	 */
	public RelationshipImpl createOneOneRelationShip(String name, RecordSchemaImpl startRecordSchema, String startRefFieldName, RecordSchemaImpl endRecordSchema, String endRefFieldName)
	{
		check(startRecordSchema);
		check(endRecordSchema);

		RelationshipEndImpl startEnd= createRelationshipEnd(startRecordSchema, MultiplicityImpl.createMultiplicity_1_1());
		RelationshipEndImpl endEnd= createRelationshipEnd(endRecordSchema, MultiplicityImpl.createMultiplicity_1_1());
		RelationshipImpl relationship= createRelationship(name, startEnd, endEnd);

		if (startRefFieldName != null) {
			createReferenceFieldSchema(startRecordSchema, startRefFieldName, endEnd);
		}
		if (endRefFieldName != null) {
			createReferenceFieldSchema(endRecordSchema, endRefFieldName, startEnd);
		}

		return relationship;
	}

	/**
	 * recordSchema is the one side and referencedRecordSchema is the many side. The tab field's
	 * far end is the many end, so the field is attached to the start end, which is why getStart
	 * returns it.
	 */
	public ReferenceFieldSchemaImpl createSimpleTabFieldSchema(String relationshipName, RecordSchemaImpl recordSchema, String tabFieldName, RecordSchemaImpl referencedRecordSchema)
	{
		check(recordSchema);
		check(referencedRecordSchema);
		RelationshipImpl relationship= createOneManyRelationShip(relationshipName, recordSchema, tabFieldName, referencedRecordSchema, null);
		return relationship.getStart().getReferenceFieldSchema();
	}
	
	/**
	 * Joins an existing relationship instead of making a new one. The existing field's far end F
	 * receives the new field, and F's opposite becomes the new field's far end, so the two fields
	 * point at each other's ends. A second join on the same field therefore prints the warning.
	 */
	public ReferenceFieldSchemaImpl joinAndCreateSimpleTabFieldSchema(RecordSchemaImpl recordSchema, String tabFieldName, ReferenceFieldSchemaImpl opositeReferenceFieldSchema)
	{
		check(recordSchema);
		check(opositeReferenceFieldSchema.getRecordSchema());
		RelationshipEndImpl opositeFarEnd = opositeReferenceFieldSchema.getFarEnd();
		RelationshipEndImpl farEnd = opositeFarEnd.getOposite();
		return createReferenceFieldSchema(recordSchema, tabFieldName, farEnd);
	}

	/**
	 * Mirror of createSimpleTabFieldSchema: recordSchema is the many side holding the ref field.
	 * The field is attached to the relationship's end end and is read back through getEnd.
	 */
	public ReferenceFieldSchemaImpl createSimpleRefFieldSchema(String relationshipName, RecordSchemaImpl recordSchema, String refFieldName, RecordSchemaImpl referencedRecordSchema)
	{
		check(recordSchema);
		check(referencedRecordSchema);
		RelationshipImpl relationship= createOneManyRelationShip(relationshipName, referencedRecordSchema, null, recordSchema, refFieldName);
		return relationship.getEnd().getReferenceFieldSchema();
	}
	
	public ReferenceFieldSchema joinAndCreateSimpleRefFieldSchema(RecordSchemaImpl recordSchema, String refFieldName,ReferenceFieldSchemaImpl opositeReferenceFieldSchema)
	{
		check(recordSchema);
		check(opositeReferenceFieldSchema.getRecordSchema());
		RelationshipEndImpl opositeFarEnd = opositeReferenceFieldSchema.getFarEnd();
		RelationshipEndImpl farEnd = opositeFarEnd.getOposite();
		return createReferenceFieldSchema(recordSchema, refFieldName, farEnd);
	}	

	/**
	 * The referenced record is the start and recordSchema the end. The composite field points at
	 * the start end and is attached to the end end, hence getEnd.
	 */
	public ReferenceFieldSchemaImpl createSimpleCompositeField(String relationshipName, RecordSchemaImpl recordSchema, String compositeFieldName, RecordSchemaImpl referencedRecordSchema)
	{
		check(recordSchema);
		check(referencedRecordSchema);
		RelationshipImpl relationship= createOneOneRelationShip(relationshipName, referencedRecordSchema, null, recordSchema, compositeFieldName);
		return relationship.getEnd().getReferenceFieldSchema();
	}

	/**
	 * An end with no relationship throws here, since there is no relationship to ask.
	 */
	public static RelationshipEnd getOposite(RelationshipEnd end)
	{
		Relationship relationship= end.getRelationship();
		return relationship.getOposite(end);
	}

	public static Relationship getRelationship(ReferenceFieldSchema referenceSchema)
	{
		return referenceSchema.getFarEnd().getRelationship();
	}

	/**
	 * Finds the field that points back. Given a field whose far end is F, it scans F's record for
	 * a reference field whose far end is F's opposite. For a one-many relationship built with only
	 * manyRefFieldName, the one record holds no such field, so the result is null.
	 */
	public static ReferenceFieldSchema getFarReferenceFieldSchema(ReferenceFieldSchema reference)
	{
		RelationshipEnd farEnd= reference.getFarEnd();
		RelationshipEnd oposite= getOposite(farEnd);
		RecordSchema recordSchema= farEnd.getRecordSchema();
		for (String name : recordSchema.getFieldNames()) {
			FieldSchema fieldSchema= recordSchema.getFieldSchema(name);
			// reference field
			if (ReferenceFieldSchema.TYPEID == fieldSchema.getTypeID()) {
				ReferenceFieldSchema farReference= (ReferenceFieldSchema)fieldSchema;
				if (oposite == farReference.getFarEnd()) {
					return farReference;
				}
			}
		}
		return null;
	}

	/**
	 * Classifies a reference by the upper bounds of the far end and its opposite: 1 and 1 give
	 * COMPOSITE, a far end of 1 with an opposite above 1 gives REFERENCE, and a far end above 1
	 * with an opposite of 1 gives TABLE. For example, if a ref field's far end has upper 1 and the
	 * other end has upper 5, the result is REFERENCE. Both bounds above 1 fall through to
	 * REFERENCE_TYPE_UNSUPPORTED.
	 */
	public static int getReferenceType(RelationshipEnd farEnd)
	{
		Relationship relationship= farEnd.getRelationship();
		RelationshipEnd oposite= relationship.getOposite(farEnd);

		Multiplicity multiplicity= farEnd.getMultiplicity();
		long upper= multiplicity.getUpper();
		Multiplicity opositeMultiplicity= oposite.getMultiplicity();
		long opositeUpper= opositeMultiplicity.getUpper();
		if (upper == 1) {
			// one-to-one
			if (opositeUpper == 1) {
				return Field.COMPOSITE;
			}
			if (opositeUpper > 1) {
				return Field.REFERENCE;
			}

		} else if (upper > 1) {
			if (opositeUpper == 1) {
				return Field.TABLE;
			}
		}
		return REFERENCE_TYPE_UNSUPPORTED;
	}

	public static int getReferenceType(ReferenceFieldSchema fieldSchema)
	{
		RelationshipEnd farEnd= fieldSchema.getFarEnd();
		return getReferenceType(farEnd);
	}

	/**
	 * Only changes the flag on the existing key; its fields stay as they are.
	 */
	public void setTransientUniqueKey(RecordSchemaImpl recordSchema, boolean isTransient)
	{
		check(recordSchema);
		UniqueKeySchemaImpl uniqueKeySchema= (UniqueKeySchemaImpl)recordSchema.getUniqueKeySchema();
		uniqueKeySchema.setTransient(isTransient);
	}

	/**
	 * Appends a single field, resolved through its declaring schema, without the declare call that
	 * setUniqueKey makes first.
	 */
	public void addPartOfUniqueKey(RecordSchemaImpl recordSchema, String fieldName)
	{
		check(recordSchema);
		RecordSchemaImpl declaringSchema= (RecordSchemaImpl)recordSchema.getDeclaringSchema(fieldName);
		FieldSchemaImpl fieldSchema= (FieldSchemaImpl)declaringSchema.getFieldSchema(fieldName);
		UniqueKeySchemaImpl uniqueKeySchema= (UniqueKeySchemaImpl)recordSchema.getUniqueKeySchema();
		uniqueKeySchema.putFieldSchema(fieldSchema);
	}

}
