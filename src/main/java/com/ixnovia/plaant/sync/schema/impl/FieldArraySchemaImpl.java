/*
 * Ordered map of field schemas that stays null until declared, so an undeclared array is told
 * apart from a declared empty one. putFieldSchema declares on demand, and the getters return null
 * rather than an empty result while the array is undeclared.
 */
package com.ixnovia.plaant.sync.schema.impl;

import com.ixnovia.plaant.sync.schema.FieldArraySchema;
import com.ixnovia.plaant.sync.schema.FieldSchema;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

public abstract class FieldArraySchemaImpl extends SchemaElementImpl implements FieldArraySchema
{
	/**
	 * LinkedHashMap keeps put order for names and toString; putting a name again replaces its
	 * schema but keeps its first position.
	 */
	private LinkedHashMap<String, FieldSchemaImpl> fieldSchemas;
	private transient Collection<String> unmodifiableFieldNames;	//cached
	
	public final Collection<String> getFieldNames()
	{
		if (fieldSchemas == null) {
			// Null, not an empty collection, when nothing was ever declared.
			return null;
		}
		else {
			if (unmodifiableFieldNames == null) {
				unmodifiableFieldNames= Collections.unmodifiableCollection(fieldSchemas.keySet());
			}
			return unmodifiableFieldNames;
		}
	}
	
	public boolean isDeclared()
	{
		return fieldSchemas != null;
	}
	
	protected void declare()
	{
		// The guard keeps an existing map, so calling declare again loses no fields.
		if (!isDeclared()) {
			fieldSchemas= new LinkedHashMap<String, FieldSchemaImpl>();
		}
	}
	
	protected final void putFieldSchema(FieldSchemaImpl schema)
	{
		declare();
		fieldSchemas.put(schema.getName(), schema);
	}
	
	public final FieldSchemaImpl getFieldSchema(String fieldName)
	{
		return fieldSchemas == null ? null : fieldSchemas.get(fieldName);
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb= new StringBuffer();
    	if (fieldSchemas == null) {
    		// An undeclared array prints as the text null, while a declared empty one prints as
    		// nothing.
    		sb.append("null");
    	}
    	else {
    		boolean delim= false;
			for (String name : getFieldNames()) {
				if (delim) {
					sb.append(", ");
				}
				else {
					delim = true;
				}
				FieldSchema fieldSchema= getFieldSchema(name);
	    		sb.append(fieldSchema);
			}
    	}
		return sb.toString();
	}
}
