/*
 * One side of a relationship: its record schema, its multiplicity and its owning relationship.
 */
package com.ixnovia.plaant.sync.schema;

import java.io.Serializable;

public interface RelationshipEnd extends Serializable 
{
	Multiplicity getMultiplicity();
	
	RecordSchema getRecordSchema();
	
	Relationship getRelationship();
}
