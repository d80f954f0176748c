/*
 * Reference field whose referenced record schema, multiplicity and relationship are all read from
 * its far end. farEnd must be set before any of these getters is called.
 */
package com.ixnovia.plaant.sync.schema.impl;

import com.ixnovia.plaant.sync.schema.FieldSchema;
import com.ixnovia.plaant.sync.schema.ReferenceFieldSchema;

public class ReferenceFieldSchemaImpl extends FieldSchemaImpl implements ReferenceFieldSchema
{
	private static final long serialVersionUID = -6612081334605929438L;

	private RelationshipEndImpl farEnd;

	protected ReferenceFieldSchemaImpl()
	{
	}
	
	public final int getTypeID()							{	return TYPEID;		} 

	protected void setFarEnd(RelationshipEndImpl farEnd)	{	this.farEnd= farEnd;	}
	
	public final RelationshipEndImpl getFarEnd()					{	return farEnd;	}
	
	public RecordSchemaImpl getReferencedRecordSchema()			{	return getFarEnd().getRecordSchema();		}
	
	public String getReferencedRecordSchemaName()				{	return getReferencedRecordSchema().getName();			}
	
	public MultiplicityImpl getMultiplicity()					{	return getFarEnd().getMultiplicity();				}
	
	public RelationshipImpl getRelationship()					{	return getFarEnd().getRelationship();				}
	
	public String getRelationshipName()							{	return getRelationship().getName();					}

	@Override
	public String toString()
	{
		// Prefixes * when the owning record's unique key has a field of this name; e.g. key field
		// owner with far end Person and multiplicity 1..1 prints as *owner Person<1,1>.
		FieldSchema uniqueKeyFieldSchema= getRecordSchema().getUniqueKeySchema().getFieldSchema(getName());
		StringBuffer sb= new StringBuffer();
		if (uniqueKeyFieldSchema != null) {
			sb.append("*");
		}
		sb.append(getName());
		sb.append(" ");
		sb.append(getReferencedRecordSchema().getName());
		sb.append(getMultiplicity());
		return sb.toString();
	}

}
