/*
 * Converts between DbField descriptions and marshalled data objects in both directions.
 * toMarshalled turns a field and its Java value into a marshalled object annotated with the field
 * name, and the Map overload wraps one such object per entry into a single data object. toDbField
 * goes the other way: it takes a name from the object's annotation, looks up a human label in a
 * resource bundle, maps the object to a native Java value and picks a field type and widget from
 * that value's class. toDbFields applies toDbField to each element of a list and keeps their
 * order.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.marshalling.objects.impl.BeanMarshallerImpl;
import com.ixnovia.marshalling.objects.impl.JavaMapper;
import com.ixnovia.marshalling.objects.impl.JavaMapperException;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.Metadata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DbFieldToDataObjectAdapter {
	/**
	 * Picks the marshalled form by the field's declared type, not by the value's class, so the
	 * value must already have the matching Java class (Boolean for BOOLEAN_TYPE, Date for
	 * DATE_TYPE, Integer for INTEGER_TYPE) or the cast throws ClassCastException. A null value
	 * becomes the null object whatever the type, and every result, the null one included, is
	 * annotated with the field name.
	 */
	public static Object toMarshalled(DbField dbField, Object value) {
		Object result;
		if (value == null) {
			result = MarshallingUtils.getNullObject();
		} else if (dbField.getType().equals(DbFieldType.STRING_TYPE)) {
			result = MarshallingUtils.newStringObject(value.toString());
		} else if (dbField.getType().equals(DbFieldType.BOOLEAN_TYPE)) {
			result = MarshallingUtils.getBooleanObject(((Boolean) value).booleanValue());
		} else if (dbField.getType().equals(DbFieldType.DATE_TYPE)) {
			result = MarshallingUtils.newDateObject((Date) value);
		} else if (dbField.getType().equals(DbFieldType.TIME_TYPE)) {
			// TIME_TYPE values are wrapped in a BeanMarshallerImpl instead of going through a
			// MarshallingUtils factory.
			result = new BeanMarshallerImpl(value);
		} else if (dbField.getType().equals(DbFieldType.INTEGER_TYPE)) {
			result = MarshallingUtils.newIntegerObject(((Integer) value).intValue());
		} else if (dbField.getType().equals(DbFieldType.NUMERIC_TYPE)) {
			// Only BigDecimal is accepted for numeric fields; it is narrowed to a double, so
			// digits beyond double precision are lost.
			if (value instanceof BigDecimal) {
				result = MarshallingUtils.newDoubleObject(((BigDecimal) value).doubleValue());
			} else {
				throw new UnsupportedOperationException("Unsupported number class ");
			}
		} else {
			// Types without a branch above, such as TEXT, REFKEY, TABLE, BINARY or PASSWORD, end
			// here.
			throw new UnsupportedOperationException("Unsupported parameter class " + dbField.getType().getName());
		}
		Object annot = MarshallingUtils.newStringObject(dbField.getName());
		result = AnnotatedObjectFactory.annotate(result, annot);
		return result;
	}
	public static DbField toDbField(Object obj, final String bundlePrefix, ResourceBundle bundle, Locale locale) {
		String name;
		// A Metadata annotation supplies its name, any other annotation its toString, and an
		// object without annotation is named anonymous.
		if (obj instanceof Annotated) {
			Object anot = ((Annotated) obj).getAnnotation();
			if (anot instanceof Metadata) {
				name = ((Metadata) anot).getName();
			} else {
				name = anot.toString();
			}
		} else {
			name = "anonymous";
		}
		String human;
		try {
			human = bundle.getString(bundlePrefix + name);
		} catch (MissingResourceException e) {
			human = "!" + bundlePrefix + name + "!";
		}
		String format = null;
		Object ntv;
		try {
			ntv = JavaMapper.mapFromRScript(obj);
		} catch (JavaMapperException e) {
			// Mapper failures are rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
		DbFieldType type;
		DbFieldRepresentation repr;
		// Integer is tested before Number so integers get INTEGER_TYPE; any other Number, such as
		// Double or Long, falls to NUMERIC_TYPE.
		if (ntv instanceof Integer) {
			type = DbFieldType.INTEGER_TYPE;
			repr = DbFieldRepresentation.TEXT_FIELD;
		} else if (ntv instanceof Number) {
			type= DbFieldType.NUMERIC_TYPE;
			repr = DbFieldRepresentation.TEXT_FIELD;			
		} else if (ntv instanceof String) {
			type = DbFieldType.STRING_TYPE;
			repr = DbFieldRepresentation.TEXT_FIELD;
		} else if (ntv instanceof Boolean) {
			type = DbFieldType.BOOLEAN_TYPE;
			repr = DbFieldRepresentation.CHECK;
		} else if (ntv instanceof Date) {
			type = DbFieldType.DATE_TYPE;
			repr = DbFieldRepresentation.TEXT_FIELD;
			// Only Czech gets an explicit input pattern; other locales leave format null so no
			// pattern is set below.
			if ("cs".equals(locale.getLanguage())) {
				format = "dd.MM.yyyy";
			}
		} else {
			// The message names the class of the original object, not of the mapped value.
			throw new UnsupportedOperationException("Unsupported argument class " + obj.getClass().getName());
		}
		DbField dbf = new DbField();
		dbf.setName(name);
		dbf.setHumanName(human);
		dbf.setType(type);
		dbf.setRepresentation(repr);
		// The mapped native value, not the original object, becomes the field's initial value.
		dbf.setInitValue(ntv);
		if (format != null) {
			dbf.setFormatPatternForInput(format);
		}
		return dbf;
	}
	/**
	 * Result order follows the map's iteration order, so a HashMap gives no stable field order.
	 * Keys must be DbField instances and each value is converted by the two-argument toMarshalled,
	 * so one unsupported entry aborts the whole call.
	 */
	public static Object toMarshalled(Map args) {
		Iterator iter = args.entrySet().iterator();
		List al = new ArrayList();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			al.add(toMarshalled((DbField)entry.getKey(),entry.getValue()));
		}
		Object argsa[] = new Object[al.size()];
		argsa = al.toArray(argsa);
		return MarshallingUtils.newDataObject(argsa);
	}
	
	/** adapts list of objects to list of dbFields
	 * the field name is taken from the annotation, otherwise "anonymous" is used
	 * @return list of DbField
	 */
	public static List toDbFields(List objs, final String bundlePrefix, ResourceBundle bundle, Locale locale) {
		List al = new ArrayList();
		Iterator iter = objs.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			al.add(toDbField(obj, bundlePrefix, bundle, locale));
		}
		return al;
	}
	
}
