/*
 * Identity conversion for text: values pass through unchanged in both directions, null and empty
 * strings included.
 */
package com.ixnovia.exchange.converters;

import com.ixnovia.exchange.DatatypeConverter;

public class TextConverter implements DatatypeConverter<String> {
	public String toString(String value) {
		return value;
	}
	
	public String fromString(String string) {
		return string;
	}
	
}
