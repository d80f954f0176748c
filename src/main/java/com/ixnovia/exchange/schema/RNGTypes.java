/*
 * Keeps a two-way lookup between RELAX NG datatype names and Datatypes values. The constructor
 * fills both maps together through initTypeMap, and lookups return null for anything not
 * registered.
 */
package com.ixnovia.exchange.schema;

import com.ixnovia.plaant.sync.Datatypes;

import java.util.HashMap;
import java.util.Map;

public class RNGTypes {

	public static final String RNG_ANY_URI = "anyURI";
	public static final String RNG_DECIMAL = "decimal";
	public static final String RNG_TIME = "time";
	public static final String RNG_DATE = "date";
	public static final String RNG_BOOLEAN = "boolean";
	public static final String RNG_INTEGER = "integer";
	public static final String RNG_DOUBLE = "double";
	public static final String RNG_STRING = "string";
	
	public static final RNGTypes INSTANCE = new RNGTypes(); 
	
	private final Map<String,Datatypes.Datatype> rngType2syncType = new HashMap<String, Datatypes.Datatype>();
	private final Map<Datatypes.Datatype,String> syncType2rngType = new HashMap<Datatypes.Datatype,String>();
	
	/**
	 * Writes both directions at once so the maps stay inverse. Registering the same key again
	 * overwrites the earlier pair, and being protected lets subclasses add their own pairs.
	 */
	protected void initTypeMap(String rngType,Datatypes.Datatype syncType) {
		rngType2syncType.put(rngType, syncType);
		syncType2rngType.put(syncType, rngType);
	}
	
	
	protected RNGTypes() {
		initTypeMap(RNG_STRING,Datatypes.TEXT);
		initTypeMap(RNG_DOUBLE,Datatypes.DOUBLE);
		initTypeMap(RNG_INTEGER,Datatypes.INTEGER);
		initTypeMap(RNG_BOOLEAN,Datatypes.BOOLEAN);
		initTypeMap(RNG_DATE,Datatypes.DATE);
		initTypeMap(RNG_TIME,Datatypes.TIME);
		initTypeMap(RNG_DECIMAL,Datatypes.DECIMAL);
		// anyURI is paired with the BINARY datatype, so binary data is described in RELAX NG as
		// anyURI.
		initTypeMap(RNG_ANY_URI,Datatypes.BINARY);			
	}
	
	/**
	 * Returns null for a datatype with no registered RELAX NG name, as HashMap.get does for
	 * missing keys.
	 */
	public String toRNGType(Datatypes.Datatype syncType) {
		return syncType2rngType.get(syncType);
	}
	
	public Datatypes.Datatype toDatatype(String rngType) {
		return rngType2syncType.get(rngType);
	}
	
}
