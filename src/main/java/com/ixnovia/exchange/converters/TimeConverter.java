/*
 * Converts dates to and from 24-hour hours:minutes:seconds text with one shared formatter; output
 * drops the calendar date, and parsed values carry the formatter's default date.
 */
package com.ixnovia.exchange.converters;

import com.ixnovia.exchange.DatatypeConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeConverter implements DatatypeConverter<Date> {
	public static final SimpleDateFormat SIMPLE_DATE_FORMAT_HH_mm_ss = new SimpleDateFormat("HH:mm:ss");
	
	public String toString(Date value) {
		return (value == null ? null : SIMPLE_DATE_FORMAT_HH_mm_ss.format(value));
	}
	
	public Date fromString(String string) {
		try {
			// Null or empty text gives null; unparseable text throws a RuntimeException wrapping
			// the ParseException.
			return (string == null || "".equals(string) ? null : SIMPLE_DATE_FORMAT_HH_mm_ss.parse(string));
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
	
}
