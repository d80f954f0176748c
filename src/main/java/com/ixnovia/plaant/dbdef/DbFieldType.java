/*
 * Type-safe enumeration of field types for the db designer, built from a private constructor and
 * public constants, each holding a display name, a short data code and a byte id. Equality and
 * hash code rest on the id alone, so any two instances with the same id, such as one restored by
 * deserialization and the constant, compare equal. valueOf finds a type by its data code by
 * searching the TYPES array.
 */
package com.ixnovia.plaant.dbdef;

import java.io.Serializable;

/***
 *  Defines data types for db designer.
 *
 */
public class DbFieldType implements Serializable {
	
    /**
     * Explicit serial version; changing it makes previously serialized instances unreadable.
     */
    static final long serialVersionUID = 1001L;
    private String typeName;
    /**
     * Short code matched by valueOf, e.g. INT for the integer type.
     */
    private String stringData;
    /**
     * Identity key for equals and hashCode; the constants below use the distinct ids 1 to 15.
     */
    private byte id;
    private DbFieldType(String name, String data, byte id) {
        typeName=name;
        stringData=data;
        this.id=id;
    }

    public byte getId() {
        return id;
    }
    public String getName() {
        return typeName;
    }
    public String getData() {
        return stringData;
    }

    /**
     * Returns the display name, e.g. numeric, not the data code.
     */
    public String toString() {
        return typeName;
    }
	
	/**
	 * Trims surrounding whitespace, then compares the data code exactly, case included: " INT "
	 * gives INTEGER_TYPE, while int or null give null. Only codes listed in TYPES are found, so
	 * DBL yields null.
	 */
	public static DbFieldType valueOf(String type) {
		if (type != null) {
			type = type.trim();
			for (int i = 0; i < TYPES.length; i++) {
				if (TYPES[i].getData().equals(type)) {
					return TYPES[i];
				}
			}
		}
		return null;
	}
    /**
     * Compares ids only; name and data code play no part.
     */
    public boolean equals(Object obj) {
        if (obj instanceof DbFieldType) {
            DbFieldType dtype = (DbFieldType)obj;
            return (dtype.getId()==id);
        } else {
            return false;
        }
    }

    /**
     * The id widened to int, consistent with equals.
     */
    public int hashCode() {
        return id;
    }
    
    /**
     * Each type is declared as three constants, a byte id, a data code and the instance built from
     * them; a new type needs all three, an unused id and an entry in TYPES for valueOf to find it.
     */
    public static final byte TEXT_TYPE_ID=1;
    public static final String TEXT_TYPE_DATA="TXT";
    public static final DbFieldType TEXT_TYPE=new DbFieldType("text",TEXT_TYPE_DATA,TEXT_TYPE_ID);
    /** @deprecated */
    public static final byte DOUBLE_TYPE_ID=2;
    /** @deprecated */
    public static final String DOUBLE_TYPE_DATA="DBL";
    /** @deprecated */
    public static final DbFieldType DOUBLE_TYPE=new DbFieldType("double",DOUBLE_TYPE_DATA,DOUBLE_TYPE_ID);
    public static final byte INTEGER_TYPE_ID=3;
    public static final String INTEGER_TYPE_DATA="INT";
    public static final DbFieldType INTEGER_TYPE=new DbFieldType("integer",INTEGER_TYPE_DATA,INTEGER_TYPE_ID);
    public static final byte BOOLEAN_TYPE_ID=4;
    public static final String BOOLEAN_TYPE_DATA="BOL";
    public static final DbFieldType BOOLEAN_TYPE=new DbFieldType("boolean",BOOLEAN_TYPE_DATA,BOOLEAN_TYPE_ID);
    public static final byte REFKEY_TYPE_ID=5;
    public static final String REFKEY_TYPE_DATA="REF";
    public static final DbFieldType REFKEY_TYPE=new DbFieldType("refkey",REFKEY_TYPE_DATA,REFKEY_TYPE_ID);
    public static final byte TABLE_TYPE_ID=6;
    public static final String TABLE_TYPE_DATA="TAB";
    public static final DbFieldType TABLE_TYPE=new DbFieldType("table",TABLE_TYPE_DATA,TABLE_TYPE_ID);
    public static final byte DATE_TYPE_ID=7;
    public static final String DATE_TYPE_DATA="DAT";
    public static final DbFieldType DATE_TYPE=new DbFieldType("date",DATE_TYPE_DATA,DATE_TYPE_ID);
    public static final byte TIME_TYPE_ID=8;
    public static final String TIME_TYPE_DATA="TIM";
    public static final DbFieldType TIME_TYPE=new DbFieldType("time",TIME_TYPE_DATA,TIME_TYPE_ID);
    public static final byte NUMERIC_TYPE_ID=9;
    public static final String NUMERIC_TYPE_DATA="NUM";
    public static final DbFieldType NUMERIC_TYPE=new DbFieldType("numeric",NUMERIC_TYPE_DATA,NUMERIC_TYPE_ID);
    public static final byte STRING_TYPE_ID=10;
    public static final String STRING_TYPE_DATA="STR";
    public static final DbFieldType STRING_TYPE=new DbFieldType("string",STRING_TYPE_DATA,STRING_TYPE_ID);
    public static final byte BINARY_TYPE_ID=11;
    public static final String BINARY_TYPE_DATA="BIN";
	public static final DbFieldType BINARY_TYPE=new DbFieldType("binary", BINARY_TYPE_DATA, BINARY_TYPE_ID); 
    public static final byte COMPONENT_TYPE_ID=12;
    public static final String COMPONENT_TYPE_DATA="CMP";
    public static final DbFieldType COMPONENT_TYPE=new DbFieldType("component", COMPONENT_TYPE_DATA, COMPONENT_TYPE_ID);
	public static final byte STATEMACHINE_TYPE_ID=13;
	public static final String STATEMACHINE_TYPE_DATA="STM";
	public static final DbFieldType STATEMACHINE_TYPE=new DbFieldType("statemachine", STATEMACHINE_TYPE_DATA, STATEMACHINE_TYPE_ID);
	public static final byte URL_TYPE_ID=14;
	public static final String URL_TYPE_DATA="URL";
	public static final DbFieldType URL_TYPE=new DbFieldType("url", URL_TYPE_DATA, URL_TYPE_ID);
	public static final byte PASSWORD_TYPE_ID=15;
    public static final String PASSWORD_TYPE_DATA="PASSWORD";
    public static final DbFieldType PASSWORD_TYPE=new DbFieldType("password", PASSWORD_TYPE_DATA, PASSWORD_TYPE_ID);
    

    /**
     * Array order is the search order of valueOf; it holds fourteen of the fifteen instances.
     * Every constant it names must be declared above it, because static fields initialize top to
     * bottom and a later one would still be null here.
     */
    public static final DbFieldType[] TYPES={TEXT_TYPE,INTEGER_TYPE,BOOLEAN_TYPE,REFKEY_TYPE,TABLE_TYPE,DATE_TYPE, TIME_TYPE, NUMERIC_TYPE,STRING_TYPE,BINARY_TYPE, COMPONENT_TYPE, STATEMACHINE_TYPE, URL_TYPE, PASSWORD_TYPE};

}
