/*
 * A converter turns values of type V into strings and back; DatatypeConverterManager keeps one for
 * each datatype.
 */
package com.ixnovia.exchange;

public interface DatatypeConverter<V>
{
	public String toString(V value);
	public V fromString(String value);
}
