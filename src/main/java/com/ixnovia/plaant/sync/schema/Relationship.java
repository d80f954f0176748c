/*
 * Named relationship with a start end and an end; getOposite takes one of them.
 */
package com.ixnovia.plaant.sync.schema;

import java.io.Serializable;

public interface Relationship extends Serializable
{
	String getName();
	RelationshipEnd getStart();
	RelationshipEnd getEnd();
	RelationshipEnd getOposite(RelationshipEnd end);
}
