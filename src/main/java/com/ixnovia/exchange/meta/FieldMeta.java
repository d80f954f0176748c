/*
 * Describes one record field: its name, a numeric kind (simple, reference, table, composite or
 * binary), then a datatype name or the qualified name of a referenced domain depending on the
 * kind, plus a relationship string. The static factories build one from a sync Field by switching
 * on its kind, and check rejects a change whose kind differs. Kind names and ids convert through
 * the default TypeName2TypeId table.
 */
package com.ixnovia.exchange.meta;

import com.ixnovia.exchange.DatatypeConverterManager;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;

import java.io.Serializable;

public class FieldMeta implements Serializable{
	private static final long serialVersionUID = -4188005127446124656L;
	private final String name;
	private final int type;
	private String datatype;
	private String reference;
    private String relationship;

	/**
	 * Both directions delegate to the default TypeName2TypeId, so only names it knows map to ids.
	 */
	private static int typeNameToTypeId(String typeName) {
		return TypeName2TypeId.getDefault().nameToId(typeName);
	}

	private static String typeIdToTypeName(int typeId) {
		return TypeName2TypeId.getDefault().idToName(typeId);
	}
	
	public FieldMeta(FieldMeta copy) {
		this.name = copy.name;
		this.type = copy.type;
		this.datatype = copy.datatype;
		this.reference = copy.reference;
        this.relationship = copy.relationship;
	}
	
	public FieldMeta(String name, String typeName) {
		this(name, typeNameToTypeId(typeName));
	}

	/**
	 * datatype, reference and relationship stay null until their setters are called.
	 */
	public FieldMeta(String name, int typeId)
	{
		this.name = name;
		this.type = typeId;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	/**
	 * Only the kind is compared; a different datatype or referenced domain passes.
	 */
	void check(FieldMeta change) throws MetaChangeException {
		if (type != change.type){
			throw new MetaChangeException("'type\' is not same");
		}
	}
	
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getDatatype() {
		return datatype;
	}
	
	public void setReferencedDomain(String reference) {
		this.reference = reference;
	}

	public String getReferencedDomain() {
		return reference;
	}

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getRelationship() {
        return relationship;
    }
	
	/**
	 * These three kinds carry a referenced domain instead of a datatype; toString chooses what to
	 * print from this.
	 */
	public boolean isReferencedType() {
		return type == Field.REFERENCE || type == Field.COMPOSITE || type == Field.TABLE;
	}

	public static FieldMeta createReferenceFieldMeta(ReferenceField field) {
		FieldMeta fieldMeta = new FieldMeta(field.getLocalName(), Field.REFERENCE);
		fieldMeta.setReferencedDomain(field.getReferencedDomain().getQName());
		return fieldMeta;
	}

	public static FieldMeta createTableFieldMeta(TableField field) {
		FieldMeta fieldMeta = new FieldMeta(field.getLocalName(), Field.TABLE);
		fieldMeta.setReferencedDomain(field.getReferencedDomain().getQName());
		return fieldMeta;
	}

	public static FieldMeta createCompositeFieldMeta(CompositeField field) {
		FieldMeta fieldMeta = new FieldMeta(field.getLocalName(), Field.COMPOSITE);
		fieldMeta.setReferencedDomain(field.getReferencedDomain().getQName());
		return fieldMeta;
	}
	
	public static FieldMeta createBinaryFieldMeta(BinaryField field) {
		FieldMeta fieldMeta = new FieldMeta(field.getLocalName(), Field.BINARY);
		return fieldMeta;
	}

	/**
	 * Stores the converter manager's name for the field's Datatypes value, not the value itself.
	 */
	public static FieldMeta createSimpleFieldMeta(DatatypeConverterManager converterManager, SimpleField field) {
		FieldMeta fieldMeta = new FieldMeta(field.getLocalName(), Field.SIMPLE);
		Datatypes.Datatype dataType = field.getDataType();
		String typename = converterManager.getTypename(dataType);
		fieldMeta.setDatatype(typename);
		return fieldMeta;
	}

	/**
	 * Dispatches on getType and casts to the matching subclass; any other kind id throws a
	 * RuntimeException.
	 */
	public static FieldMeta createFieldMeta(DatatypeConverterManager converterManager, Field field) {
		switch(field.getType())
		{
		case Field.SIMPLE:
			return createSimpleFieldMeta(converterManager, (SimpleField)field);
		case Field.REFERENCE:
			return createReferenceFieldMeta((ReferenceField)field);
		case Field.TABLE:
			return createTableFieldMeta((TableField)field);
		case Field.COMPOSITE:
			return createCompositeFieldMeta((CompositeField)field);
		case Field.BINARY:
			return createBinaryFieldMeta((BinaryField)field);
		default:
			throw new RuntimeException("Unsuported type.");
		}
	}

	/**
	 * Produces KIND(target name), where KIND is the table's name for the id and target is the
	 * referenced domain for the three reference kinds or the datatype otherwise, printed as null
	 * when unset.
	 */
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		final int type = getType();
		sb.append(typeIdToTypeName(type));
		sb.append("(");
		if (isReferencedType())
			sb.append(getReferencedDomain());
		else
			sb.append(getDatatype());
		sb.append(" ");
		sb.append(getName());
		sb.append(")");
		return sb.toString();
	}    
}
