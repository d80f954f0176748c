/*
 * Field schema with type ID 2 that gives the far end of its relationship.
 */
package com.ixnovia.plaant.sync.schema;

public interface ReferenceFieldSchema extends FieldSchema {

	int TYPEID = 2;

	int getTypeID();

	RelationshipEnd getFarEnd();
}
