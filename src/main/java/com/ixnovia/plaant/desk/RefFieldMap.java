/*
 * A plain serializable descriptor of a reference field: its name, referenced table and class,
 * container table, relationship type and flags, plus the owning desk's name, class and tables. All
 * members are public and set directly. Only name, refTable and refClass come from the constructor,
 * and useRTable defaults to true.
 */
package com.ixnovia.plaant.desk;

import java.io.Serializable;

public class RefFieldMap implements Serializable
{
    public String name;
    public String refTable;
    public String refClass;
    public String refContainerTable;

    public byte relationshipType;
    
    public RefFieldMap(String newName, String newRefTable, String newRefClass) {
    	name = newName;
    	refTable = newRefTable;
    	refClass = newRefClass;
    }
    
    public boolean useRTable = true;
    
    public String deskName;
    public String deskClassName;

    public String deskOwnerName;
    public String deskOwnerClassName;
    public String deskOwnerTable;
    public String deskOwnerRefTable;
    
    public String toString(){
        return 
                "name="+name+", "+
                "refTable="+refTable+", "+            
                "deskOwnerName=" + deskOwnerName + ", deskOwnerClassName=" + deskOwnerClassName +
                ", deskOwnerTable=" + deskOwnerTable + ", deskOwnerRefTable=" + deskOwnerRefTable;

    }
    
    public boolean isCollection;
    public boolean isComposite;
}
