package com.ixnovia.exchange.converters;

import com.ixnovia.exchange.DatatypeConverter;

public class IntegerConverter implements DatatypeConverter<Integer> {
	public String toString(Integer value) {
		return (value == null ? null : value.toString());
	}
	
	public Integer fromString(String string) {
		// Null or empty text gives null; malformed text throws NumberFormatException.
		return (string == null || "".equals(string) ? null : Integer.valueOf(string));
	}
	
}
