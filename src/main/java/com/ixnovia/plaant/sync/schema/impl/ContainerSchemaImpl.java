/*
 * Mutable container schema filled through protected methods: record schemas are stored by name and
 * relationships in the order they are added. The public getters hand out cached unmodifiable views
 * that still reflect later puts and adds. toString prints every record schema, then every
 * relationship.
 */
package com.ixnovia.plaant.sync.schema.impl;

import com.ixnovia.plaant.sync.schema.ContainerSchema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContainerSchemaImpl implements ContainerSchema
{
	private static final long serialVersionUID = -7805355631509919967L;
	
	private String name;
	/**
	 * HashMap, so getRecordSchemaNames and toString follow no defined order.
	 */
	private Map<String, RecordSchemaImpl> recordSchemas= new HashMap<String, RecordSchemaImpl>();
	private List<RelationshipImpl> relationships= new ArrayList<RelationshipImpl>();
	
	private transient Collection<String> unmodifiableNames;		//cached
	private transient Collection<RelationshipImpl> unmodifiableRelationships;		//cached

	protected ContainerSchemaImpl()
	{
	}
	
	protected void setName(String name)	{	this.name= name;	}
	
	public String getName()	{	return name; }

	protected void putRecordSchema(RecordSchemaImpl schema)
	{
		// Keyed by the schema's name at put time, so set the name first; a later schema with the
		// same name replaces the earlier one.
		recordSchemas.put(schema.getName(), schema);
	}
	
	public Collection<String> getRecordSchemaNames()
	{
		if (unmodifiableNames == null) {
			// Created once per instance; being transient, it is rebuilt lazily after
			// deserialization.
			unmodifiableNames= Collections.unmodifiableCollection(recordSchemas.keySet());
		}
		return unmodifiableNames;
	}
	
	public RecordSchemaImpl getRecordSchema(String name)
	{
		return recordSchemas.get(name);
	}
	
	protected void addRelationship(RelationshipImpl relationship)
	{
		// No duplicate check: adding the same relationship twice lists it twice.
		relationships.add(relationship);
	}
	
	public Collection<RelationshipImpl> getRelationships()
	{
		if (unmodifiableRelationships == null) {
			unmodifiableRelationships= Collections.unmodifiableCollection(relationships);
		}
		return unmodifiableRelationships;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb= new StringBuffer();
		sb.append(getName());
		sb.append(" {\n");
		for (String name : getRecordSchemaNames()) {
			sb.append(" ");
			sb.append(getRecordSchema(name));
			sb.append("\n");
		}
		sb.append("\n relations [\n");
		for(RelationshipImpl r : getRelationships()) {
			sb.append("  ");
			sb.append(r);
			sb.append("\n");
		}
		sb.append(" ]\n");
		sb.append("}");
		return sb.toString();
	}
}
