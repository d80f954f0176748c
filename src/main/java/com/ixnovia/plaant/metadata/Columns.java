/*
 * Keeps an ordered list of metadata columns without duplicates, where two columns count as equal
 * when they share a column name. Lookups go by position or by exact name, while
 * containsColumnOrGroup matches by name prefix. The list can be null in a clone, since clone
 * empties the list and relies on addColumn to recreate it; a clone of an empty collection keeps it
 * null. The accessors guard against that null, while the move methods expect a list to exist.
 */
package com.ixnovia.plaant.metadata;

import com.ixnovia.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represent an arbitrary collection of metadata columns. It is used
 * as a general form of metadata view - view on the actual data.
 *  
 */
public class Columns implements Serializable, Cloneable {
	static final long serialVersionUID = 1001L;
	private static final String EMPTY = "";
	
	private List columns = new ArrayList();
	
	public Columns() { super(); }
	
	/**
	 * A null list is recreated here, which is how clone rebuilds its copy; otherwise a column
	 * whose name is already present is skipped and the first one kept.
	 */
	public void addColumn(Column col) {
		if (columns == null) {
			columns = new ArrayList();
		} else {
			if (columns.indexOf(col) >= 0) {
				return;
		}
		}
		columns.add(col);
	}
	public boolean containsColumn(String id) {
		return getColumn(id) != null;
	}
	/**
	 * If columns are null, always return null.
	 */
	public Column getColumn(int idx) {
		if (columns == null) {
			return null;
		}
		return (Column)columns.get(idx);
	}
	/**
	 * If columns are null, always return null.
	 */
	public Column getColumn(String colID) {
		if (columns == null) {
			return null;
		}
		Iterator it = columns.iterator();
		while(it.hasNext()) {
			Column c = (Column)it.next();
			if (c.getColumnName().equals(colID)) {
				return c;
		}
		}
		return null;
	}
	public int getColumnCount() {
		if (columns == null) {
			return 0;
	}
		return columns.size();
	}
	public String[] getColumnHumanNames() {
		if (columns == null) {
			return null;
		}
		String[] retval = new String[columns.size()];
		for (int i = 0; i < columns.size(); i++) {
			retval[i] = ((Column)columns.get(i)).getColumnAlias();
		}
		return retval;
	}
	public int getColumnIndex(Column inColumn) {
		if (columns == null) {
			return -1;
		}
		return columns.indexOf(inColumn);
	}
	public String[] getColumnNames() {
		if (columns == null) {
			return null;
		}
		String[] retval = new String[columns.size()];
		for (int i = 0; i < columns.size(); i++) {
			retval[i] = ((Column)columns.get(i)).getColumnName();
		}
		return retval;
	}
	public void moveColumnDown(int idx) {
		// Removal happens first, so the insert index refers to the shortened list: [A,B,C] with
		// idx 0 becomes [B,A,C]; idx must be below the last position.
		columns.add(idx+1, columns.remove(idx));
	}
	public void moveColumnToIndex(int inOldIdx, int inNewIdx) {
		// inNewIdx counts positions after the removal: [A,B,C,D] moving 0 to 2 gives [B,C,A,D].
		columns.add(inNewIdx, columns.remove(inOldIdx));
	}
	public void moveColumnUp(int idx) {
		columns.add(idx-1, columns.remove(idx));
	}
	/**
	 * If columns are null, always return null.
	 */
	public Column removeColumn(Column col) {
		if (columns == null) {
			return null;
	}
		// The column must be present by name, since its index is passed straight to the positional
		// removal.
		return removeColumn(columns.indexOf(col));
	}
	/**
	 * If columns are null, always return null.
	 */
	public Column removeColumn(int idx) {
		if (columns == null) {
			return null;
		}
		return (Column)columns.remove(idx);
	}
	public String toString() {
		StringBuffer sb = new StringBuffer("Columns:{");
		if (columns != null) {
			Iterator iter = columns.iterator();
			while (iter.hasNext()) {
				Column element = (Column) iter.next();
				sb.append(element.getColumnName());
				if (iter.hasNext()) {
					sb.append(",");
				}
			}
		}
		sb.append("}");
		return sb.toString();
	}
	
	public boolean containsColumnOrGroup(String id) {
		Log.deb("************LOOKING FOR: " + id);
		if (columns == null || id == null || EMPTY.equals(id)) {
			Log.deb("retruning immediately");
			return false;
		}
		
		Iterator it = columns.iterator();
		while(it.hasNext()) {
			Column c = (Column)it.next();
			// Prefix match, so an id of "sum(" finds an aggregated column named
			// "sum(price);region".
			if (c.getColumnName().startsWith(id)) {
				Log.deb("found:" +c.getColumnName());
				return true;
			}
		}
		Log.deb("nothing found");
		return false;
	}
	
	public Class[] getColumnClasses() {
		if (columns==null) {
			return null;
		}
		Class[] retval = new Class[columns.size()];
		for (int i = 0; i < columns.size(); i++) {
			retval[i] = ((Column)columns.get(i)).getClass();
		}
		return retval;
	}
	public Object clone() throws CloneNotSupportedException {
		Columns retVal = (Columns)super.clone();
		// Clearing the copied reference stops the copy from sharing this list; each column is then
		// deep-cloned and re-added one by one.
		retVal.columns = null;
		if (columns != null) {
			List newColumns = new ArrayList();
			Iterator itCols = columns.iterator();
			while (itCols.hasNext()) {
				Column col = (Column)itCols.next();
				retVal.addColumn((Column)col.clone());
			}
		}
		return retVal;
	}
}
