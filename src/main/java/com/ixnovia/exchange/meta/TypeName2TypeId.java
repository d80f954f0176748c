/*
 * Translates between the lowercase field type names and the type ids declared on Field, in both
 * directions, for the five types simple, reference, table, composite and binary. Both directions
 * throw RuntimeException on anything else.
 */
package com.ixnovia.exchange.meta;

import com.ixnovia.plaant.sync.Field;

public class TypeName2TypeId {

    public static final String BINARY_TYPE_NAME = "binary";
    public static final String COMPOSITE_TYPE_NAME = "composite";
    public static final String TABLE_TYPE_NAME = "table";
    public static final String REFERENCE_TYPE_NAME = "reference";
    public static final String SIMPLE_TYPE_NAME = "simple";

    /**
     * A shared instance; the class holds no state, so one object serves all callers.
     */
    private static TypeName2TypeId DEFAULT = new TypeName2TypeId();

    public static TypeName2TypeId getDefault() {
        return DEFAULT;
    }

    public TypeName2TypeId() {
    }

    /**
     * Matching is exact and case-sensitive; a null name throws NullPointerException from equals.
     */
    public int nameToId(String name) {
        if (name.equals(SIMPLE_TYPE_NAME)) {
            return Field.SIMPLE;
        }

        if (name.equals(REFERENCE_TYPE_NAME)) {
            return Field.REFERENCE;
        }

        if (name.equals(TABLE_TYPE_NAME)) {
            return Field.TABLE;
        }

        if (name.equals(COMPOSITE_TYPE_NAME)) {
            return Field.COMPOSITE;
        }

        if (name.equals(BINARY_TYPE_NAME)) {
            return Field.BINARY;
        }

        throw new RuntimeException("Unknown Field.TYPE name='" + name + "'");
    }

    public String idToName(int id) {
        switch (id) {
            case Field.SIMPLE:
                return SIMPLE_TYPE_NAME;

            case Field.REFERENCE:
                return REFERENCE_TYPE_NAME;

            case Field.TABLE:
                return TABLE_TYPE_NAME;

            case Field.COMPOSITE:
                return COMPOSITE_TYPE_NAME;

            case Field.BINARY:
                return BINARY_TYPE_NAME;
                
            default:
                throw new RuntimeException("Unknown Field.TYPE id='" + id + "'");
        }
    }
}
