/*
 * Base of named schema elements: holds one name that only the package and subclasses can set.
 */
package com.ixnovia.plaant.sync.schema.impl;

import com.ixnovia.plaant.sync.schema.SchemaElement;

public abstract class SchemaElementImpl implements SchemaElement
{
	private String name;
	
	protected final void setName(String name)
	{
		this.name = name;
	}
	
	public final String getName()
	{
		return name;
	}
	
}
