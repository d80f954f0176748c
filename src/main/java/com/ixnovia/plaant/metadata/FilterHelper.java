package com.ixnovia.plaant.metadata;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.ui.formatter.Formatter;
import com.ixnovia.plaant.ui.formatter.FormattingException;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Small collection of helper methods for primary use with filters, parsing and formatting filter strings.
 * Filter string may contain no, single or multiple values, separated by {@link Filter#DELIMITER}.
 * These are mainly used for criteria like "isinlist" or "isbetween" etc.
 * If a filter string contains expressions, it is kept as an expression.
 */
public class FilterHelper {
	
	private FilterHelper() {}
	
	/**
	 * First checks whether the value string contains an expression marker.
	 * If yes, returns the value wrapped in a FilterExpression instance.
	 * Otherwise it is either a delimiter separated list of several values,
	 * each parsed in accordance with the passed field, or one single value.
	 * 
	 * @param value the string to parse
	 * @return null for null value, a FilterExpression, an array of parsed values or the single parsed value
	 * @throws FormattingException if the value cannot be parsed for the given field
	 */
	public static Object parseFilterString(String value, DbField dbf, Locale loc, ResourceBundle bundle, Formatter formatter) throws FormattingException {
		if (value == null) {
			return null;
		}
		// The marker is checked first, so an expression containing ";" stays one FilterExpression
		// and is not split.
		if (value.indexOf(FilterExpression.FILTER_EXPRESSION_MARKER) > -1) {
			return new FilterExpression(value);
		} else if (value.indexOf(Filter.DELIMITER) > -1) {
			// StringTokenizer drops empty tokens, so "1;;2" yields two values and ";" alone yields
			// an empty array.
			StringTokenizer st = new StringTokenizer(value, Filter.DELIMITER);
			Object[] parsedValues = new Object[st.countTokens()];
			for (int i = 0; i < parsedValues.length; i++) {
				// A token that fails to parse throws out of the method, so no partial array is
				// returned.
				parsedValues[i] = formatter.parseLight(st.nextToken(), dbf, loc, bundle);
			}
			return parsedValues;
		} else {
			return formatter.parseLight(value, dbf, loc, bundle); 
		}
	}
	
	/**
	 * Formats a filter value; arrays are joined by {@link Filter#DELIMITER}.
	 */
	public static String formatFilterValue(Object value, DbField dbf, Locale loc, Formatter formatter) {
		// Null formats as an empty string.
		if (value == null) {
			return "";
		}
		if (value instanceof FilterExpression) {
			return value.toString();
		} else if (value instanceof Object[]) {
			Object[] arval = (Object[]) value;
			StringBuffer sb = new StringBuffer();
			for (int it=0;it<arval.length;it++) {
				sb.append(formatter.formatLight(arval[it], dbf, loc, false));
				if (it<arval.length - 1) {
					sb.append(Filter.DELIMITER);
				}
			}
			return sb.toString();
		} else {
			return formatter.formatLight(value, dbf, loc, false);
		}
	}
}
