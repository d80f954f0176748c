/*
 * Unique key of one record schema: the field list comes from FieldArraySchemaImpl, plus a back
 * link to its record and a transient flag, both set by the builder.
 */
package com.ixnovia.plaant.sync.schema.impl;

import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.schema.UniqueKeySchema;

public class UniqueKeySchemaImpl extends FieldArraySchemaImpl implements UniqueKeySchema
{
	
	private static final long serialVersionUID = 1894151108461535886L;
	private RecordSchemaImpl recordSchema;
	private boolean isTransient;

	protected UniqueKeySchemaImpl()
	{
	}

	protected final void setRecordSchema(RecordSchemaImpl recordSchema)
	{
		this.recordSchema= recordSchema;
	}

	public final RecordSchemaImpl getRecordSchema()
	{
		return recordSchema;
	}
	
	protected void setTransient(boolean isTransient) 
	{
		this.isTransient=isTransient;
	}
	
	public boolean isTransient() 
	{
		return isTransient;
	}
	
	/**
	 * Delegates to the record, so the record must be set first.
	 */
	public final Domain getDomain()
	{
		return getRecordSchema().getDomain();
	}

}
