/*
 * Describes a derived column that applies one aggregate function to an optional aggregated column,
 * paired with a grouping column. The stored function index picks both the identifier in FUNC_IDS,
 * used for the column name, and the bundle key in FUNC_NAMES, used for the localized alias, so it
 * must stay within 0 to 4. A null aggregated column stands for "*", and the grouping column must
 * be set before either name is built. Counting uses one shared constant field.
 */
package com.ixnovia.plaant.metadata;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldRepresentation;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.ResourceBundle;

public class AggregatedConditionColumn extends Column {
	
	/**
	 * Shared by every counting column; its clone and localized clone return this same instance, so
	 * cloning never duplicates it.
	 */
	private static DbField COUNT_DBFIELD = new CountDbField();
	
	/**
	 * Each code is the index of its entries in FUNC_IDS and FUNC_NAMES, e.g. MIN (3) pairs with
	 * "min" and "Minimum".
	 */
	public static final byte COUNT   = 0;
	public static final byte SUM     = 1;
	public static final byte AVERAGE = 2;
	public static final byte MIN     = 3;
	public static final byte MAX     = 4;

	/**
	 * Matches identifiers case-sensitively against FUNC_IDS: "average" gives 2, "Avg" gives -1.
	 */
	public static int getAggregatedFunctionIndex(String aggregatedFunctionName) {
		for (int i = 0; i < FUNC_IDS.length; i++) {
			if (FUNC_IDS[i].equals(aggregatedFunctionName)) {
				return i;
			}
		}
		return -1;
	}
	
	public static final String[] FUNC_NAMES = new String[] {
		"Count",
		"Total",
		"Average",
		"Minimum",
		"Maximum"
	};
	
	public static final String[] FUNC_IDS = new String[] {
		"count",
		"sum",
		"average",
		"min",
		"max"
	};
	
	private Column groupingColumn;
	private Column aggregatedColumn;
	private int aggregatedFunction;
	
	public String getColumnName() {
		String aggregatedName = "*";
		if (aggregatedColumn != null) {
			aggregatedName = aggregatedColumn.getColumnName();
		}
		// For SUM over "price" grouped by "region" this yields "sum(price);region"; counting with
		// no aggregated column yields "count(*);region".
		return FUNC_IDS[aggregatedFunction] + "(" + aggregatedName + ");" + groupingColumn.getColumnName();
	}

	public String getColumnAlias() {
		// The function's label is looked up in the client bundle for the environment locale,
		// giving e.g. "Total(Price) -> Region" when the bundle keeps the key text.
		ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());
		String aggregatedName = "*";
		if (aggregatedColumn != null) {
			aggregatedName = aggregatedColumn.getColumnAlias();
		}
		return ResourceBundleHelper.getString(bundle, FUNC_NAMES[aggregatedFunction]) + "(" + aggregatedName + ") -> " + groupingColumn.getColumnAlias();
	}
	
	public DbField getDbField() {
		// Counting reports the integer-typed constant field whatever column is aggregated; other
		// functions reuse the aggregated column's field, or null when none is set.
		if (aggregatedFunction == COUNT) {
			return COUNT_DBFIELD;
		} else {
			if (aggregatedColumn == null) {
				return null;
			}
			return aggregatedColumn.getDbField();
		}
	}
	
	public Column getAggregatedColumn() {
		return aggregatedColumn;
	}
	public void setAggregatedColumn(Column aggregatedColumn) {
		this.aggregatedColumn = aggregatedColumn;
	}
	public int getAggregatedFunction() {
		return aggregatedFunction;
	}
	public void setAggregatedFunction(int aggregatedFunction) {
		this.aggregatedFunction = aggregatedFunction;
	}

	public Column getGroupingColumn() {
		return groupingColumn;
	}

	public void setGroupingColumn(Column groupingColumn) {
		this.groupingColumn = groupingColumn;
	}
	
	public Object clone() throws CloneNotSupportedException {
		AggregatedConditionColumn retVal = (AggregatedConditionColumn)super.clone();
		if (this.aggregatedColumn != null) {
			retVal.setAggregatedColumn((Column)aggregatedColumn.clone());
		}
		if (this.groupingColumn != null) {
			retVal.setGroupingColumn((Column)groupingColumn.clone());
		}
		return retVal;
	}

	static private class CountDbField extends DbField {
		public String getDbName() {
			return "*";
		}
		public String getHumanName() {
			return "*";
		}
		public DbField getLocalizedClone(ResourceBundle bundle) {
			//it is a constant -> no cloning nor localization
			return this;
		}
		public Object clone() {
			return this;
		}
		public String getLocalizedHumanHelp(ResourceBundle resBundle) {
			return "*";
		}
		public String getLocalizedHumanName(ResourceBundle resBundle) {
			return "*";
		}
		public DbFieldType getType() {
			return DbFieldType.INTEGER_TYPE;
		}
		public DbFieldRepresentation getRepresentation() {
			return DbFieldRepresentation.TEXT_FIELD;
		}
		
	}
}
