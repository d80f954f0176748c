/*
 * One end of a relationship, holding its multiplicity, record schema, owning relationship and
 * reference field schema, all filled in through protected setters. getOposite asks the owning
 * relationship, so that link must be set first.
 */
package com.ixnovia.plaant.sync.schema.impl;

import com.ixnovia.plaant.sync.schema.RelationshipEnd;

public class RelationshipEndImpl implements RelationshipEnd
{
	private static final long serialVersionUID = 4533036860511708583L;
	
	private MultiplicityImpl multiplicity;
	private RecordSchemaImpl recordSchema;
	private RelationshipImpl relationship;
	private ReferenceFieldSchemaImpl referenceFieldSchema;
	
	protected RelationshipEndImpl()
	{
	}
	
	protected final void setMultiplicity(MultiplicityImpl multiplicity)					{		this.multiplicity= multiplicity;	}
	
	public final MultiplicityImpl getMultiplicity()											{		return multiplicity;				}
	
	protected final void setRecordSchema(RecordSchemaImpl recordSchema)		{
		this.recordSchema= recordSchema;
	}
	
	public final RecordSchemaImpl getRecordSchema()											{		return recordSchema;				}
	
	protected final void setRelationship(RelationshipImpl relationship)						{		this.relationship= relationship;	}
	
	public final RelationshipImpl getRelationship()											{		return relationship;				}
	
	public final RelationshipEndImpl getOposite()											{		return getRelationship().getOposite(this);	}
	
	protected final void setReferenceFieldSchema(ReferenceFieldSchemaImpl referenceFieldSchema)				
	{
		this.referenceFieldSchema= referenceFieldSchema;
	}
	
	public final ReferenceFieldSchemaImpl getReferenceFieldSchema()					{		return referenceFieldSchema;	}
	
	/**
	 * equals is not overridden, so two ends are equal only when they are the same object.
	 */
	@Override
	public String toString()
	{
		StringBuffer sb= new StringBuffer();
		// Prints the record name followed by the multiplicity, e.g. Person<0,N> for an unbounded
		// end; needs both to be set.
		sb.append(getRecordSchema().getName());
		sb.append(getMultiplicity());
		return sb.toString();
	}

}
