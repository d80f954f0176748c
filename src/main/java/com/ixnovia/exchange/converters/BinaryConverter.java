/*
 * Binary values have no text form here: converting in either direction throws
 * UnsupportedOperationException, so any column of binary type fails when it reaches this
 * converter.
 */
package com.ixnovia.exchange.converters;

import com.ixnovia.exchange.DatatypeConverter;
import com.ixnovia.plaant.sync.BinaryValue;

public class BinaryConverter implements DatatypeConverter<BinaryValue> {
	public String toString(BinaryValue value) {
		throw new UnsupportedOperationException();
	}
	
	public BinaryValue fromString(String string) {
		throw new UnsupportedOperationException();
	}
	
}
