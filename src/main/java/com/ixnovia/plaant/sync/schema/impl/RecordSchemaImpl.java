/*
 * Record schema that inherits along a chain of super schemas. getDeclaringSchema and toString walk
 * up the chain, and getDomain nests each super schema's domain as the parent. The container, super
 * schema and unique key are set through protected setters.
 */
package com.ixnovia.plaant.sync.schema.impl;

import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.sync.schema.RecordSchema;

public class RecordSchemaImpl extends FieldArraySchemaImpl implements RecordSchema
{
	private static final long serialVersionUID = 938138025936115957L;

	private ContainerSchemaImpl containerSchema;
	private RecordSchemaImpl superSchema;
	private UniqueKeySchemaImpl uniqueKeySchema;
	
	private transient Domain domain;				//cached
	
	protected RecordSchemaImpl()
	{
	}
	
	/**
	 * Checks only this schema's own fields, then asks the super schema; e.g. if A declares id and
	 * B extends A, B.getDeclaringSchema("id") returns A, and a name no schema declares gives null.
	 */
	public RecordSchemaImpl getDeclaringSchema(String fieldName)
	{
    	FieldSchemaImpl fieldSchema= getFieldSchema(fieldName);
    	if (fieldSchema != null) {
    		return this;
    	}
    	else if (superSchema != null) {
    		return superSchema.getDeclaringSchema(fieldName);
    	}
    	else {
    		return null;
    	}
    }

	protected void setContainerSchema(ContainerSchemaImpl containerSchema)
	{
		this.containerSchema= containerSchema;
	}
	
	public ContainerSchemaImpl getContainerSchema()
	{
		return containerSchema;
	}
	
	protected void setSuperSchema(RecordSchemaImpl superSchema)
	{
		this.superSchema= superSchema;
	}
	
	public RecordSchemaImpl getSuperSchema()
	{
		return superSchema;
	}
	
	protected void setUniqueKeySchema(UniqueKeySchemaImpl uniqueKeySchema)
	{
		this.uniqueKeySchema= uniqueKeySchema;
	}
	
	public UniqueKeySchemaImpl getUniqueKeySchema()
	{
		return uniqueKeySchema;
	}
	
	public final Domain getDomain()
	{
		// Built on the first call and then kept, so set the name and the super schema before that
		// call; being transient, it is rebuilt after deserialization.
		if (domain == null) {
			Domain parent= superSchema == null ? null : superSchema.getDomain();
	        domain= new DomainImpl(parent, getName());
		}
		return domain;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb= new StringBuffer();
		sb.append(getName());
		sb.append("{");

		RecordSchemaImpl superSchema = getSuperSchema();
    	if (superSchema != null) {
    		// The super schema's full text is inlined before this schema's own fields, with no
    		// separator.
    		sb.append(superSchema);
    	}
		sb.append(super.toString());

		sb.append("}");
		return sb.toString();
	}
}
