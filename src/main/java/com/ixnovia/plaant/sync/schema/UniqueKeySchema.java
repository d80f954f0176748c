/*
 * Field array listing a record schema's key fields; it may be marked transient.
 */
package com.ixnovia.plaant.sync.schema;

public interface UniqueKeySchema extends FieldArraySchema
{
	RecordSchema getRecordSchema();
	
	boolean isTransient();
}
