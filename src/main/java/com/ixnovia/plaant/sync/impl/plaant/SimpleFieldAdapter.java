/*
 * Adapts a plain-valued field. The constructor maps the schema type to a sync datatype once and
 * rejects any type it does not cover. Reads pass the connector value through the generic converter
 * using the schema field's type, and writes hand the object to the connector.
 */
package com.ixnovia.plaant.sync.impl.plaant;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.util.GenericPlaantValuesConvertor;

/**
 * Implementation of SimpleField wrapping a FieldConnector.
 * 
 */
public class SimpleFieldAdapter extends AbstractFieldAdapter implements SimpleField {

	final Datatypes.Datatype datatype;

	public SimpleFieldAdapter(DbObject dbObject, String fieldName, FieldConnector fc, DbFieldType type) {
		super(dbObject, fieldName, fc);
		// Several schema types share a datatype: numeric and double become DOUBLE, while string,
		// text and state machine become TEXT. Unlisted types throw RuntimeException; the factory
		// sends component, reference key and table fields to other adapters before reaching here.
		if (DbFieldType.BOOLEAN_TYPE.equals(type)) {
			datatype = Datatypes.BOOLEAN;
		} else if (DbFieldType.DATE_TYPE.equals(type)) {
			datatype = Datatypes.DATE;
		} else if (DbFieldType.DOUBLE_TYPE.equals(type)) {
			datatype = Datatypes.DOUBLE;
		} else if (DbFieldType.INTEGER_TYPE.equals(type)) {
			datatype = Datatypes.INTEGER;
		} else if (DbFieldType.NUMERIC_TYPE.equals(type)) {
			datatype = Datatypes.DOUBLE;
		} else if (DbFieldType.STRING_TYPE.equals(type)) {
			datatype = Datatypes.TEXT;
		} else if (DbFieldType.TEXT_TYPE.equals(type)) {
			datatype = Datatypes.TEXT;
		} else if (DbFieldType.TIME_TYPE.equals(type)) {
			datatype = Datatypes.TIME;
		}
		else if(DbFieldType.STATEMACHINE_TYPE.equals(type))
		{
		    datatype = Datatypes.TEXT;
		}
		else {
			throw new RuntimeException("Unsupported data type " + type.toString());
		}
	}

	public int getType() {
		return SIMPLE;
	}

	public Object getValue() {
		DbFieldType type = dbField.getType();
		Object value = fc.getValue();
		return GenericPlaantValuesConvertor.convertFromPlaant(value ,type);
	}

	public Object accept(FieldVisitor fv, Object data) {
		return fv.visit(this, data);
	}

	public void setValue(Object obj) {
		// No conversion happens on write, in contrast to getValue, so the object is stored as
		// given.
		fc.setValue(obj);
	}

	public Datatypes.Datatype getDataType() {
		return datatype;
	}

	@Override
	public String toString() {
		return getDomain().getLocalName() + ":" + getLocalName() + "=\"" + getValue() + "\"";
	}
}
