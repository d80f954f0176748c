/*
 * A ListValue subtype that adds no behaviour, only a distinct type.
 */
package com.ixnovia.plaant.dbdef;

public class DeprecatedListValue extends ListValue {
	
	public DeprecatedListValue(String name, String dbValue) {
		super(name, dbValue);
	}
	
}
