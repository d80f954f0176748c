/*
 * Defines a fixed set of field display kinds, each with a readable name, a short data code and a
 * byte id, and offers lookups by code or by id. The constructor is private, so instances come only
 * from the static constants. Equality and hash use the id alone, which also lets a deserialized
 * copy equal its constant. valueOf and getRepresentationById scan the REPRESENTATIONS array in
 * order and return null when nothing matches.
 */
package com.ixnovia.plaant.dbdef;

import java.io.Serializable;

public class DbFieldRepresentation implements Serializable
{
static final long serialVersionUID = 1001L;
    private String repName;
    private String stringData;
    /**
     * The only key used by equals and hashCode, so each constant needs a distinct id; two
     * constants with the same id would count as equal.
     */
    private byte id;

    private DbFieldRepresentation(String name, String data, byte id)
    {
        repName = name;
        stringData = data;
        this.id = id;
    }

    public byte getId()
    {
        return id;
    }

    public String getName()
    {
        return repName;
    }

    public String getData()
    {
        return stringData;
    }

    public String toString()
    {
        return repName;
    }

     /**
      * Ignores the name and data code, so any instance with id 3 equals COMBO. An argument that is
      * not a representation, including null, gives false.
      */
     public boolean equals(Object obj)
    {
       if (obj instanceof DbFieldRepresentation) {
           DbFieldRepresentation dbrep = (DbFieldRepresentation) obj;
           return dbrep.getId() == id;
       }
       else return false;
    }

    /**
     * Returns the byte id widened to int, which keeps it consistent with equals.
     */
    public int hashCode()
    {
        return id;
    }

    /**
     * Each constant passes its code and id as literals rather than through the *_DATA and *_ID
     * constants beside it; only TABLE_LIST uses its ID constant. Editing one of those constants
     * alone therefore leaves getData or getId of the instance unchanged.
     */
    public static final String TEXT_FIELD_DATA = "EDI";
    public static final byte TEXT_FIELD_ID = 1;
    public static final DbFieldRepresentation TEXT_FIELD = new
       DbFieldRepresentation("textfield", "EDI", (byte)1);

    public static final String STATIC_TEXT_DATA = "STA";
    public static final byte STATIC_TEXT_ID = 9;
    public static final DbFieldRepresentation STATIC_TEXT = new
       DbFieldRepresentation("statictext", "STA", (byte)9);

    public static final String CHECK_DATA = "CHK";
    public static final byte CHECK_ID = 8;
    public static final DbFieldRepresentation CHECK = new
       DbFieldRepresentation("check", "CHK", (byte)8);

    public static final String RADIO_DATA = "RAD";
    public static final byte RADIO_ID = 7;
    public static final DbFieldRepresentation RADIO = new
       DbFieldRepresentation("radio", "RAD", (byte)7);

    public static final String LIST_DATA = "LST";
    public static final byte LIST_ID = 4;
    public static final DbFieldRepresentation LIST = new
       DbFieldRepresentation("list", "LST", (byte)4);

    public static final String COMBO_DATA = "COM";
    public static final byte COMBO_ID = 3;
    public static final DbFieldRepresentation COMBO = new
       DbFieldRepresentation("combobox", "COM", (byte)3);

    public static final String REF_DATA = "REF";
    public static final byte REF_ID = 6;
    public static final DbFieldRepresentation REF = new
       DbFieldRepresentation("reference", "REF", (byte)6);

    public static final String TABLE_DATA = "TAB";
    public static final byte TABLE_ID = 5;
    public static final DbFieldRepresentation TABLE = new
       DbFieldRepresentation("table", "TAB", (byte)5);

    public static final String TEXT_AREA_DATA = "TXT";
    public static final byte TEXT_AREA_ID = 2;
    public static final DbFieldRepresentation TEXT_AREA = new
       DbFieldRepresentation("textarea", "TXT", (byte)2);

    public static final String REPEAT_DATA = "REP";
    public static final byte REPEAT_ID = 14;
    public static final DbFieldRepresentation REPEAT = new
       DbFieldRepresentation("repeat", "REP", (byte)14);

    public static final String BINARY_DATA = "BIN";
    public static final byte BINARY_ID = 15;
    public static final DbFieldRepresentation BINARY = new
       DbFieldRepresentation("binary", "BIN", (byte)15);

    public static final String FILE_TEXT_FIELD_DATA = "FCH";
    public static final byte FILETEXTFIELD_ID = 16;
    public static final DbFieldRepresentation FILE_TEXT_FIELD = new
       DbFieldRepresentation("filetextfield", "FCH", (byte)16);

    public static final String TABLE_LIST_DATA = "TBL";
    public static final byte TABLE_LIST_ID = 17;
    public static final DbFieldRepresentation TABLE_LIST = new
       DbFieldRepresentation("tablist", "TBL", TABLE_LIST_ID);

    public static final String COMBO_EDITABLE_DATA = "COE";
    public static final byte COMBO_EDITABLE_ID = 18;
    public static final DbFieldRepresentation COMBO_EDITABLE = new
       DbFieldRepresentation("comboboxeditable", "COE", (byte)18);

    public static final String COMPONENT_DATA = "CMP";
    public static final byte COMPONENT_ID = 19;
    public static final DbFieldRepresentation COMPONENT = new
       DbFieldRepresentation("component", "CMP", (byte)19);

    public static final String COMBO_DATE_DATA = "COMD";
    public static final byte COMBO_DATE_ID = 20;
    public static final DbFieldRepresentation COMBO_DATE = new
       DbFieldRepresentation("comboboxdate", "COMD", (byte)20);

	public static final String REPEAT_TABLE_DATA = "RTB";
    public static final byte REPEAT_TABLE_ID = 21;
	public static final DbFieldRepresentation REPEAT_TABLE = new
	   DbFieldRepresentation("repeat_table", "RTB", (byte)21);

   	public static final String PASSWORD_DATA = "PASSWORD";
    public static final byte PASSWORD_ID = 22;
	public static final DbFieldRepresentation PASSWORD = new
	   DbFieldRepresentation("password", "PASSWORD", (byte)22);

   	public static final String URL_DATA = "URL";
    public static final byte URL_ID = 23;
   	public static final DbFieldRepresentation URL = new
   	   DbFieldRepresentation("url", "URL", (byte)23);

	public static final String CHKL_DATA = "CHKL";
    public static final byte CHKL_ID = 24;
	public static final DbFieldRepresentation CHKL = new
	   DbFieldRepresentation("chkl", "CHKL", (byte)24);

	/**
	 * Trims surrounding whitespace, then matches the data code exactly and case-sensitively. " LST
	 * " yields LIST, while "lst", null and unknown codes yield null.
	 */
	public static DbFieldRepresentation valueOf(String type){
		if (type != null) {
           type = type.trim();
           for (int i=0; i<REPRESENTATIONS.length; i++) {
               if ( REPRESENTATIONS[i].getData().equals(type) ) {
                   return REPRESENTATIONS[i];
               }
           }
       }
       return null;
	}

	/**
	 * Scans the array for a matching id; for example, (byte)3 returns COMBO, and an id not in
	 * REPRESENTATIONS returns null.
	 */
	public static DbFieldRepresentation getRepresentationById(byte id){
		for (int i=0; i<REPRESENTATIONS.length; i++) {
               if (REPRESENTATIONS[i].getId() == id) {
                   return REPRESENTATIONS[i];
               }
           }
       return null;
	}

	/**
	 * Static fields initialize in textual order, so this array must stay below the constants;
	 * moved above them, it would be filled with nulls. Only instances listed here can be found by
	 * valueOf and getRepresentationById, and the first match in array order is returned.
	 */
	public static final DbFieldRepresentation[] REPRESENTATIONS = {
        TEXT_FIELD,
        STATIC_TEXT,
        CHECK,
        RADIO,
        LIST,
        COMBO,
        REF,
        TABLE,
        TEXT_AREA,
        REPEAT,
        BINARY,
        FILE_TEXT_FIELD,
        TABLE_LIST ,
        COMBO_EDITABLE,
        COMPONENT,
        COMBO_DATE,
        REPEAT_TABLE,
        PASSWORD,
		CHKL
    };
}
