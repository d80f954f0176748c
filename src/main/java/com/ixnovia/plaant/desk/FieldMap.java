package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.dbdef.DbColumnMetadata;
import com.ixnovia.plaant.dbdef.DbFieldType;

import java.io.Serializable;

/**
 * Maps a plaant field name to its table field, type and column metadata.
 **/
public class FieldMap implements Serializable
{
	public String name;  // plaant field name
	public String map;   // table field name
	public DbFieldType type;  // Field type
    public DbColumnMetadata dbColumnMetadata; // DB column metadata
	
	/**
	 * Arguments are stored as given, with no checks. The fields stay public and can be changed.
	 */
	public FieldMap(String newName, String newMap, DbFieldType newType, DbColumnMetadata dbcmtd) {
		name = newName;
		map = newMap;
		type = newType;
        dbColumnMetadata = dbcmtd;
	}
}
