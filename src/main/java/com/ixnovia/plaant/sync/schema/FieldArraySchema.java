/*
 * A named schema element whose field schemas are looked up by field name.
 */
package com.ixnovia.plaant.sync.schema;

import java.util.Collection;

public interface FieldArraySchema extends SchemaElement
{
	Collection<String> getFieldNames();
	FieldSchema getFieldSchema(String fieldName);
}
