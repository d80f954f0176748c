/*
 * Writes BigDecimal with toString and reads it with the BigDecimal constructor; null and empty
 * text both become null, and malformed text throws NumberFormatException.
 */
package com.ixnovia.exchange.converters;

import com.ixnovia.exchange.DatatypeConverter;

import java.math.BigDecimal;

public class DecimalConverter implements DatatypeConverter<BigDecimal> {
	public String toString(BigDecimal value) {
		return (value == null ? null : value.toString());
	}
	
	public BigDecimal fromString(String string) {
		return (string == null || "".equals(string) ? null : new BigDecimal(string));
	}
	
}
