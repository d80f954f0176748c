/*
 * Field schema with a plain datatype. Its type ID tells it apart from reference fields, and its
 * text form marks whether it belongs to the unique key.
 */
package com.ixnovia.plaant.sync.schema.impl;

import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.schema.FieldSchema;
import com.ixnovia.plaant.sync.schema.SimpleFieldSchema;

public class SimpleFieldSchemaImpl extends FieldSchemaImpl implements SimpleFieldSchema
{
	private static final long serialVersionUID = 1041434477637295238L;

	private Datatypes.Datatype datatype;

	protected SimpleFieldSchemaImpl()
	{
	}

	public int getTypeID()
	{
		return TYPEID;
	}

	protected final void setDatatype(Datatypes.Datatype datatype)
	{
		this.datatype= datatype;
	}

	public final Datatypes.Datatype getDatatype()
	{
		return datatype;
	}
	
	/**
	 * Looks up this field's name in the record's unique key, so both the record and the key must
	 * be set. For example, a key field id prints as "*id" followed by its datatype.
	 */
	public String toString() 
	{
		FieldSchema uniqueKeyFieldSchema=this.getRecordSchema().getUniqueKeySchema().getFieldSchema(this.getName());
		StringBuffer sb=new StringBuffer();
		if (uniqueKeyFieldSchema!=null) {
			sb.append("*");
		}
		sb.append(this.getName());
		sb.append(" ");
		sb.append(datatype);
		return sb.toString();
	}

}
