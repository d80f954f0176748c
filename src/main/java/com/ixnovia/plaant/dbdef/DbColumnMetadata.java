/*
 * Holds a column's name, numeric type, type name and class name, set once in the constructor and
 * read through getters.
 */
package com.ixnovia.plaant.dbdef;

import java.io.Serializable;

/**
 * A bean-class to hold database column metadata.
 */
public class DbColumnMetadata implements Serializable {

    /**
     * An explicit value keeps serialized forms compatible across compilations as long as the
     * fields stay the same.
     */
    static final long serialVersionUID = 1001;

    private String colName;
    private int colType;
    private String colTypeName;
    private String colClassName;

    public DbColumnMetadata(String colName, int colType, String colTypeName, String colClassName) {
	this.colName = colName;
	this.colType = colType;
	this.colTypeName = colTypeName;
	this.colClassName = colClassName;
    }

    public String getColClassName() {
	return colClassName;
    }

    public String getColName() {
	return colName;
    }

    public int getColType() {
	return colType;
    }

    public String getColTypeName() {
	return colTypeName;
    }
    
    /**
     * For example, column ID with type 4, type name INTEGER and class java.lang.Integer prints as
     * Name:ID Type:4 TypeName:INTEGER ClassName:java.lang.Integer.
     */
    public String toString(){
	return "Name:"+colName + " Type:"+colType + " TypeName:"+colTypeName  +" ClassName:"+colClassName;
    }

}
