package com.ixnovia.exchange.converters;

import com.ixnovia.exchange.DatatypeConverter;

public class DoubleConverter implements DatatypeConverter<Double> {
	public String toString(Double value) {
		return (value == null ? null : value.toString());
	}
	
	public Double fromString(String string) {
		// Null or empty text gives null; malformed text throws NumberFormatException.
		return (string == null || "".equals(string) ? null : Double.valueOf(string));
	}
	
}
