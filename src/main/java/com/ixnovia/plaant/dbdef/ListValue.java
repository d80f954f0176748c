package com.ixnovia.plaant.dbdef;

import java.io.Serializable;

/**
 * A list item: the (localized) name shown to the user and the value stored in the database.
 * It equals another item with the same stored value, and a stored value given as it is, so a
 * field value can be matched against the items of its list.
 */
public class ListValue implements ListSourceItem, Serializable {

    private String name;
    private String dbValue;

    public ListValue(String name, String dbValue) {
        this.name = name;
        this.dbValue = dbValue;
    }

    public String getName() {
        return name;
    }

    /**
     * The stored value.
     */
    public String getValue() {
        return dbValue;
    }

    public String getDbValue() {
        return dbValue;
    }

    public boolean equals(Object obj) {
        if (obj == null || dbValue == null) return false;
        if (obj instanceof ListValue) {
            return dbValue.equals(((ListValue) obj).getDbValue());
        }
        return dbValue.equals(obj.toString());
    }

    public int hashCode() {
        return dbValue == null ? 0 : dbValue.hashCode();
    }

    /**
     * The name, as lists and combo boxes show it.
     */
    public String toString() {
        return name;
    }
}
