package com.ixnovia.exchange.csv;

import com.ixnovia.exchange.Path;

import java.util.Map;

public interface CSVValues {
	
	/**
	 * @param p
	 * @return the value of p from a map entry containing all the fields of a record
	 */

	public String get(Path p);

	/**
	 * Looks up fields in the given map, which is kept rather than copied; a path with no entry
	 * gives null.
	 */
	public static class FromMap implements CSVValues {
		private final Map<Path, String> values;
		
		public FromMap(Map<Path, String> values) {
			this.values = values;
		}
		
		public String get(Path p) {
			return values.get(p);
		}
	}
}
