/*
 * Field array of one record type, with an optional super schema and a unique key.
 */
package com.ixnovia.plaant.sync.schema;

public interface RecordSchema extends FieldArraySchema
{
	RecordSchema getDeclaringSchema(String fieldName);
	
	RecordSchema getSuperSchema();
	
	UniqueKeySchema getUniqueKeySchema();
}
