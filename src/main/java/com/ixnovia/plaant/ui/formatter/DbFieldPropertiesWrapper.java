/*
 * Mutable holder for a database field's formatting and validation properties: whether it is
 * not-null, its type, format pattern, optional low and high bounds kept as strings, maximum size,
 * precision and scale. Every accessor is a plain getter or setter with no validation. The
 * rangeCheckEnabled flag is stored on its own, and none of the setters link it to the bounds.
 */
package com.ixnovia.plaant.ui.formatter;

import com.ixnovia.plaant.dbdef.DbFieldType;

class DbFieldPropertiesWrapper {

	private boolean notNull;
	private DbFieldType type;
	private String formatPattern;
	private boolean rangeCheckEnabled;
	/**
	 * Bounds are kept as raw strings; nothing here parses or compares them.
	 */
	private String low;
	private String high;
	private int maxSize;
	private int precision;
	private int scale;

	public boolean isNotNull() {
		return notNull;
	}
	
	public DbFieldType getType() {
		return type;
	}
		
	public void setNotNull(boolean value) {
		notNull = value;
	}	
	
	public void setType(DbFieldType type) {
		this.type = type;
	}

	public String getFormatPattern() {
		return formatPattern;
	}

	public void setFormatPattern(String value) {
		formatPattern = value;
	}

	public boolean isRangeCheckEnabled() {
		return rangeCheckEnabled;
	}

	public void setRangeCheckEnabled(boolean value) {
		rangeCheckEnabled = value;
	}

	public String getHigh() {
		return high;
	}

	public String getLow() {
		return low;
	}
	
	public void setHigh(String value) {
		high = value;
	}
	
	public void setLow(String value) {
		low = value;
	}

	public int getMaxSize() {
		return maxSize;
	}


	public void setMaxSize(int value) {
		maxSize = value;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}
}
