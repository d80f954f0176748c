package com.ixnovia.plaant.sync.schema.impl;

import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.schema.FieldSchema;

/**
 * Base field schema linked to its owning record schema, from which it takes its domain and its
 * transient status.
 */
public abstract class FieldSchemaImpl extends SchemaElementImpl implements FieldSchema
{
	private RecordSchemaImpl recordSchema;
	
	protected final void setRecordSchema(RecordSchemaImpl recordSchema)
	{
		this.recordSchema= recordSchema;
	}

	public final RecordSchemaImpl getRecordSchema()
	{
		return recordSchema;
	}
	
	public final Domain getDomain()
	{
		return getRecordSchema().getDomain();
	}
	
	public final boolean isTransient()
	{
		RecordSchemaImpl recordSchema= getRecordSchema();
		UniqueKeySchemaImpl uniqueKeySchema= recordSchema.getUniqueKeySchema();
		// Needs the record schema and its unique key schema set. A field is transient only when
		// the key is transient and lists a field with this name.
		if (uniqueKeySchema.isTransient()) {
			return uniqueKeySchema.getFieldSchema(getName()) != null;
		}
		return false;
	}
}
