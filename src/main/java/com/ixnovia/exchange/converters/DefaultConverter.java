/*
 * Fallback conversion: any value is written with toString and text is returned unchanged, so
 * reading never produces a non-String type.
 */
package com.ixnovia.exchange.converters;

import com.ixnovia.exchange.DatatypeConverter;

public class DefaultConverter implements DatatypeConverter<Object> {
	
	public String toString(Object value) {
		return (value == null ? null : value.toString());
	}

	public Object fromString(String string) {
		return (string);
	}
	
}
