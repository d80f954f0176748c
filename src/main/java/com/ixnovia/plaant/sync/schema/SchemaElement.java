/*
 * Root of the schema interfaces: a serializable element identified by its name.
 */
package com.ixnovia.plaant.sync.schema;

import java.io.Serializable;

public interface SchemaElement extends Serializable
{
	String getName();
}
