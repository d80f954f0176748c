/*
 * Holds one parent link of a record: the parent record, the name of the field the record sits in,
 * and that field's type code, all set once in the constructor. toString prints the parent and the
 * field name joined by " - ", leaving out the type code.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.plaant.sync.Record;

import java.io.Serializable;

/**
 * RecordPathNode - represents a single record's parent
 */
public class RecordPathNode implements Serializable
{
	private Record parentRecord;
	private String parentField;
	private int parentFieldType;

	public RecordPathNode(Record parentRec, String parentField, int parentFieldType)
	{
		this.parentRecord = parentRec;
		this.parentField = parentField;
		this.parentFieldType = parentFieldType;
	}

	public String getParentField()
	{
		return parentField;
	}

	public int getParentFieldType()
	{
		return parentFieldType;
	}

	public Record getParentRecord()
	{
		return parentRecord;
	}

	public String toString()
	{
		return parentRecord + " - " + parentField;
	}

}
