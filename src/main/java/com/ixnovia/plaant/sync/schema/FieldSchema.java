/*
 * Schema of one field; getTypeID returns 1 for simple and 2 for reference fields.
 */
package com.ixnovia.plaant.sync.schema;

public interface FieldSchema extends SchemaElement {

	int getTypeID();
}
