package com.ixnovia.marshalling.objects.impl;

import com.ixnovia.marshalling.Marshalled;
import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.ArrayObject;
import com.ixnovia.marshalling.objects.BooleanObject;
import com.ixnovia.marshalling.objects.StringObject;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Maps values between their script form (the marshallable value objects) and Java.
 */
public class JavaMapper {

    private JavaMapper() {
    }

    /**
     * Returns the Java value of a script value: a String, Boolean, Integer, Double, Date or null,
     * an Object[] for arrays and data objects, the bean of a bean marshaller. Objects that are
     * not marshallable are returned unchanged.
     *
     * @throws JavaMapperException for a marshallable object with no Java value
     */
    public static Object mapFromRScript(Object o) throws JavaMapperException {
        if (o instanceof StringObject)
            return o.toString();
        if (o instanceof BooleanObject)
            return Boolean.valueOf(((BooleanObject) o).getBoolean());
        if (o instanceof ValueObject)
            return ((ValueObject) o).getValue();
        if (o instanceof BeanMarshallerImpl)
            return ((BeanMarshallerImpl) o).getBean();
        if (o instanceof ArrayObject)
            return mapAll(((ArrayObject) o).getElements());
        if (o instanceof DataObjectImpl)
            return mapAll(((DataObjectImpl) o).getData());
        if (o instanceof Marshalled)
            throw new JavaMapperException("No Java value for " + o.getClass().getName());
        return o;
    }

    private static Object[] mapAll(Object[] objects) throws JavaMapperException {
        Object[] res = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            res[i] = mapFromRScript(objects[i]);
        }
        return res;
    }

    /**
     * Maps script arguments to the parameter types of a Java method; numbers are converted to
     * the numeric type wanted and any value to a String wanted.
     */
    public static Object[] mapFromRScript(Object[] args, Class[] types) throws JavaMapperException {
        if (args.length != types.length)
            throw new JavaMapperException(types.length + " arguments expected, " + args.length + " given");
        Object[] res = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            res[i] = toType(mapFromRScript(args[i]), types[i]);
        }
        return res;
    }

    private static Object toType(Object value, Class type) throws JavaMapperException {
        Class t = type.isPrimitive() ? wrapper(type) : type;
        if (value == null) {
            if (type.isPrimitive())
                throw new JavaMapperException("Null cannot be passed as " + type.getName());
            return null;
        }
        if (t.isInstance(value))
            return value;
        if (t == String.class)
            return value.toString();
        if (value instanceof Number) {
            Number n = (Number) value;
            if (t == Integer.class)
                return Integer.valueOf(n.intValue());
            if (t == Long.class)
                return Long.valueOf(n.longValue());
            if (t == Double.class)
                return Double.valueOf(n.doubleValue());
            if (t == Float.class)
                return Float.valueOf(n.floatValue());
            if (t == Short.class)
                return Short.valueOf(n.shortValue());
            if (t == Byte.class)
                return Byte.valueOf(n.byteValue());
            if (t == BigDecimal.class)
                return new BigDecimal(n.toString());
        }
        throw new JavaMapperException("Cannot pass " + value.getClass().getName() + " as " + type.getName());
    }

    private static Class wrapper(Class primitive) {
        if (primitive == Integer.TYPE)
            return Integer.class;
        if (primitive == Long.TYPE)
            return Long.class;
        if (primitive == Double.TYPE)
            return Double.class;
        if (primitive == Float.TYPE)
            return Float.class;
        if (primitive == Short.TYPE)
            return Short.class;
        if (primitive == Byte.TYPE)
            return Byte.class;
        if (primitive == Boolean.TYPE)
            return Boolean.class;
        return Character.class;
    }

    /**
     * Returns the script value of a Java value: Strings, Booleans, numbers, dates, null and
     * arrays become value objects; other objects are returned unchanged.
     */
    public static Object mapFromJava(Object o) {
        if (o == null)
            return MarshallingUtils.getNullObject();
        if (o instanceof String)
            return MarshallingUtils.newStringObject((String) o);
        if (o instanceof Boolean)
            return MarshallingUtils.getBooleanObject(((Boolean) o).booleanValue());
        if (o instanceof Integer || o instanceof Short || o instanceof Byte)
            return MarshallingUtils.newIntegerObject(((Number) o).intValue());
        if (o instanceof Number)
            return MarshallingUtils.newDoubleObject(((Number) o).doubleValue());
        if (o instanceof Date)
            return MarshallingUtils.newDateObject((Date) o);
        if (o instanceof Object[]) {
            Object[] a = (Object[]) o;
            Object[] elements = new Object[a.length];
            for (int i = 0; i < a.length; i++) {
                elements[i] = mapFromJava(a[i]);
            }
            return new ArrayObject(Object.class, 1, elements);
        }
        return o;
    }
}
