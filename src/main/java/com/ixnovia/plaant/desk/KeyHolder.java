package com.ixnovia.plaant.desk;

/**
 * Holds the desk class name and the primary key of a record being created, so that every table
 * of the desk hierarchy gets the key drawn for the root table.
 */
public class KeyHolder {

    private String className;
    private Number primaryKey;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Number getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(Number primaryKey) {
        this.primaryKey = primaryKey;
    }
}
