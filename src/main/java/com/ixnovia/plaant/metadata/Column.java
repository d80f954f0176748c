package com.ixnovia.plaant.metadata;

import com.ixnovia.plaant.dbdef.DbField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Metadata column is a column of metadata - it is either a database 
 * column wrapper or a custom column containing some 
 * specific info; when displayed on UI, metadata columns provide the 
 * actual column label and data.
 */
public class Column implements Serializable, Cloneable {

	static final long serialVersionUID = 1001L;
	
	private DbField dbField;	
	/**
	 * NOT localized! 
	 */
	private String columnName;	
	/**
	 * Is already localized - the name shown on UI; when not set, the
	 * human name of the database field is used.
	 */
	private String columnAlias;
	private int width = -1;
	private int printWidth;
	private Map groupInfo = new HashMap();
	private Metadata nestedMetadata;
	
	/**
	 * This is also false after a blank alias is set, because setColumnAlias stores blanks as null.
	 */
	public boolean hasAlias() {
		return columnAlias != null;
	}
	
	/**
	 * Without an alias, a DbField must be set, since its human name is used instead.
	 */
	public String getColumnAlias() {
		if (columnAlias == null) {
			return dbField.getHumanName();
		}
		return columnAlias;
	}
	/**
	 * The alias is trimmed. Null or whitespace-only input clears it, so the field's human name is
	 * shown again.
	 */
	public void setColumnAlias(final String columnAlias) {
		if (columnAlias != null) {
			String caTrimmed = columnAlias.trim();
			if ("".equals(caTrimmed)) {
				this.columnAlias = null;
			} else {
				this.columnAlias = caTrimmed;
			}
		} else {
			this.columnAlias = null;
		}
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String newColumnName) {
		this.columnName = newColumnName;
	}
	/**
	 * @return can return null, because some columns are not database columns. 
	 */
	public DbField getDbField() {
		return dbField;
	}
	public void setDbField(DbField dbField) {
		this.dbField = dbField;
	}
	
	/**
	 * Equality is by column name only. A column whose name is null never equals another column.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Column) {
			final String otherName = ((Column)obj).getColumnName();
			if (otherName != null) {
				return otherName.equals(this.getColumnName());
			} else { 
				return false; 
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Requires a DbField. Each group wraps the previous expression, in map iteration order.
	 * Example: db name "price" and group "g1" using "sum" give =group("g1-price", "sum",
	 * id("price")).
	 */
	public String getGroupingExpression() {
		Set gi = groupInfo.keySet();
		Iterator it = gi.iterator();
		String expr = "id(\"" + getDbField().getDbName() + "\")";		
		while (it.hasNext()){
			String grpID = (String)it.next();
			expr = "group(\"" + grpID + "-" + getDbField().getDbName() + "\", \"" + getGroupFunction(grpID) + "\", " + expr + ")";
		}	
		return "=" + expr;
	}

	public boolean isGrouped() {
		return groupInfo != null && !groupInfo.isEmpty();
	}
	
	public String getGroupFunction(String groupID) {
		return (String)groupInfo.get(groupID);
	}

	/**
	 * Replaces any earlier function for the group. The function Group.FUNC_IDS[1] is never stored,
	 * so it leaves the group unset.
	 */
	public void setGroupFunction(String groupID, String funcID) {
		if (groupInfo.containsKey(groupID)) {
			groupInfo.remove(groupID);
		}
		if (!funcID.equals(Group.FUNC_IDS[1])) {
			groupInfo.put(groupID, funcID);
		}
	}

	public void removeGroupFunction(String groupID) {
		if (groupInfo.containsKey(groupID)) {
			groupInfo.remove(groupID);
		}
	}
	
	public Map getGroupInfo() {
		return groupInfo;
	}
	
	public boolean isGrouped(String grpID) {
		String func = getGroupFunction(grpID);
		if (func == null) {
			return false;
		} else {
			return !func.equals(Group.FUNC_NAMES[1]);
		}
	}
	public int getPrintWidth() {
		return printWidth;
	}

	public void setPrintWidth(int width) {
		printWidth = width;
	}

	public int getWidth() {
		return width;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}

	public Metadata getNestedMetadata() {
		return nestedMetadata;
	}

	public void setNestedMetadata(Metadata nestedMetadata) {
		this.nestedMetadata = nestedMetadata;
	}

	/**
	 * The DbField and nested metadata are cloned. The group map is copied into a new map,
	 * so group changes on the copy stay there.
	 */
	public Object clone() throws CloneNotSupportedException {
		Column retVal = (Column)super.clone();
		if (this.getDbField() != null) {
			retVal.setDbField((DbField)getDbField().clone());
		}
		if (groupInfo != null) {
			Map newGrpInfo = new HashMap();
			Iterator it = groupInfo.keySet().iterator();
			while (it.hasNext()) {
				String groupId = (String)it.next();
				String funcId = (String)groupInfo.get(groupId);
				newGrpInfo.put(groupId, funcId);
			}
			retVal.groupInfo = newGrpInfo;
		}
		if (this.getNestedMetadata() != null) {
			retVal.setNestedMetadata((Metadata)this.getNestedMetadata().clone());
		}
		return retVal;
	}
}
