/*
 * Links two relationship ends under an optional name. The builder sets both ends through the
 * protected setters, and callers use getOposite to step from one end to the other.
 */
package com.ixnovia.plaant.sync.schema.impl;

import com.ixnovia.plaant.sync.schema.Relationship;
import com.ixnovia.plaant.sync.schema.RelationshipEnd;

public class RelationshipImpl
	implements Relationship
{
	private static final long serialVersionUID = 7401394913886860436L;
	
	private String name;
	private RelationshipEndImpl start;
	private RelationshipEndImpl end;

	protected RelationshipImpl()
	{
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName() 
	{
		return name;
	}

	protected final void setStart(RelationshipEndImpl start)
	{
		this.start=start;
	}
	
	public final RelationshipEndImpl getStart() {
		return start;
	}

	protected final void setEnd(RelationshipEndImpl end)
	{
		this.end=end;
	}
	
	public final RelationshipEndImpl getEnd() {
		return end;
	}
	
	/**
	 * Matches by reference identity, so only the very objects stored as start or end are
	 * recognised; any other end gives null.
	 */
	public final RelationshipEndImpl getOposite(RelationshipEnd anRelationshipEnd)
	{
		if (anRelationshipEnd==start) {
			return end;
		}
		if (anRelationshipEnd==end) {
			return start;
		}
		return null;
	}
	
	/**
	 * Renders as "start <-name-> end", for example "A <-owns-> B", leaving the name out when it is
	 * null.
	 */
	public String toString() 
	{
		StringBuffer sb=new StringBuffer();
		sb.append(getStart());
		sb.append(" <-"); 
		String name=getName();
		if (name!=null) {
			sb.append(name);
		}
		sb.append("-> ");
		sb.append(getEnd());
		return sb.toString();
	}
	
}
