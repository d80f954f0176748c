/*
 * Converts dates to and from year-month-day text with one shared formatter, so the time of day is
 * dropped on output and parsed values fall at midnight in the default time zone.
 */
package com.ixnovia.exchange.converters;

import com.ixnovia.exchange.DatatypeConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DateConverter používá SimpleDateFormat pro převod pro určitý typ formátu
 * ("yyyy-MM-dd"), což není úplně obecné.
 * 
 */
public class DateConverter implements DatatypeConverter<Date> {
	public static final SimpleDateFormat SIMPLE_DATE_FORMAT_yyyy_MM_dd = new SimpleDateFormat(
			"yyyy-MM-dd");

	public String toString(Date value) {
		return (value == null ? null : SIMPLE_DATE_FORMAT_yyyy_MM_dd.format(value));
	}

	public Date fromString(String string) {
		try {
			// Null and empty text both give null; text the formatter cannot parse surfaces as an
			// unchecked RuntimeException that wraps the ParseException.
			return (string == null || "".equals(string) ? null : SIMPLE_DATE_FORMAT_yyyy_MM_dd.parse(string));
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
}
