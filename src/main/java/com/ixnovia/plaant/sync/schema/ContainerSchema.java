/*
 * Read access to a schema's record schemas, looked up by name, and to its relationships.
 */
package com.ixnovia.plaant.sync.schema;

import java.util.Collection;

public interface ContainerSchema extends SchemaElement
{
	Collection<String> getRecordSchemaNames();
	RecordSchema getRecordSchema(String name);
	Collection<? extends Relationship> getRelationships();
}
