/*
 * Field schema with type ID 1 whose values have a Datatypes datatype.
 */
package com.ixnovia.plaant.sync.schema;

import com.ixnovia.plaant.sync.Datatypes;

public interface SimpleFieldSchema extends FieldSchema {

	int TYPEID = 1;

	int getTypeID();

	Datatypes.Datatype getDatatype();
}
