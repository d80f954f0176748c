package com.ixnovia.exchange.converters;

import com.ixnovia.exchange.DatatypeConverter;

/**
 * Boolean values in the xsd:boolean form: "true"/"false" written, "true", "false", "1", "0" read.
 */
public class BooleanConverter implements DatatypeConverter<Boolean> {
	public String toString(Boolean value) {
		return (value == null ? null : value.toString());
	}
	
	/**
	 * Null and empty text give null; any other text outside the xsd:boolean forms throws
	 * IllegalArgumentException.
	 */
	public Boolean fromString(String string) {
		if (string == null || "".equals(string)) {
			return null;
		}
		String s = string.trim();
		if ("true".equals(s) || "1".equals(s)) {
			return Boolean.TRUE;
		}
		if ("false".equals(s) || "0".equals(s)) {
			return Boolean.FALSE;
		}
		throw new IllegalArgumentException("Not a boolean value: " + string);
	}
	
}
