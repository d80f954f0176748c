package com.ixnovia.plaant.history;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Serializable description of one change, passed to History.createRow and mapped column by column
 * into the history table.
 */
public class HistoryRecord implements Serializable {

	/**
	 * Separator between key=value pairs in the flattened fieldsChanges text.
	 */
	public final static String FIELDS_SEP = "#";

	/**
	 * Values stored in actionType for creating, updating and removing a row.
	 */
	public final static String CREATE = "createRow";
	public final static String UPDATE = "updateRow";
	public final static String REMOVE = "removeRow";
	public final static String BINARY_CHANGE_TEXT = "bin field changed";

	private Number rowId;
	private Number rowIdOwner;
	private String userid;
	private String fieldOwner;
	private String actionType;
	private String deskName;
	private String deskNameOwner;
	private Map fieldsChanges;
	private Date timeOfChange;
	private String remark;

	public HistoryRecord() {
		super();
	}

	/**
	 * @param rowId The rowId to set.
	 */
	public void setRowId(Number rowId) {
		this.rowId = rowId;
	}

	/**
	 * @return Returns the rowId.
	 */
	public Number getRowId() {
		return rowId;
	}

	/**
	 * @param rowIdOwner The rowIdOwner to set.
	 */
	public void setRowIdOwner(Number rowIdOwner) {
		this.rowIdOwner = rowIdOwner;
	}

	/**
	 * @return Returns the rowIdOwner.
	 */
	public Number getRowIdOwner() {
		return rowIdOwner;
	}

	/**
	 * @param fieldsChanges The fieldsChanges to set.
	 */
	public void setFieldsChanges(Map fieldsChanges) {
		this.fieldsChanges = fieldsChanges;
	}

	/**
	 * @return Returns the fieldsChanges.
	 */
	public String getFieldsChanges() {
		// format string
		if (this.fieldsChanges != null) {
			// Flattens the map into key=value pairs joined by "#" in the map's iteration order.
			// Example: {a=1, b=null} gives "a=1#b=null". A null map returns null, and an empty map
			// returns "".
			StringBuffer retVal = new StringBuffer();
			Iterator it = this.fieldsChanges.keySet().iterator();
			Object key, val;
			String sep = "";
			while (it.hasNext()) {
				key = it.next();
				val = this.fieldsChanges.get(key);
				if (val == null) {
					val = "null";
				}
				retVal.append(sep).append(key.toString()).append("=").append(
						val.toString());
				sep = FIELDS_SEP;
			}
			String fldCh = retVal.toString();
			// Text longer than 250 characters is cut to 250 and "..." is appended, so the result
			// is at most 253 characters.
			int maxLen = 250;
			if (fldCh.length() > maxLen) {
				fldCh = fldCh.substring(0, maxLen)+"...";
			}
			return fldCh;
		} else {
			return null;
		}
	}

	/**
	 * @param userid The userid to set.
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * @return Returns the userid.
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @param actionType The actionType to set.
	 */
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	/**
	 * @return Returns the actionType.
	 */
	public String getActionType() {
		return actionType;
	}

	/**
	 * @param deskName The deskName to set.
	 */
	public void setDeskName(String deskName) {
		this.deskName = deskName;
	}

	/**
	 * @return Returns the deskName.
	 */
	public String getDeskName() {
		return deskName;
	}

	/**
	 * @param deskNameOwner The deskNameOwner to set.
	 */
	public void setDeskNameOwner(String deskNameOwner) {
		this.deskNameOwner = deskNameOwner;
	}

	/**
	 * @return Returns the deskNameOwner.
	 */
	public String getDeskNameOwner() {
		return deskNameOwner;
	}

	/**
	 * @param fieldOwner The fieldOwner to set.
	 */
	public void setFieldOwner(String fieldOwner) {
		this.fieldOwner = fieldOwner;
	}

	/**
	 * @return Returns the fieldOwner.
	 */
	public String getFieldOwner() {
		return fieldOwner;
	}
	/**
	 * @param timeOfChange The timeOfChange to set.
	 */
	public void setTimeOfChange(Date timeOfChange) {
		this.timeOfChange = timeOfChange;
	}

	/**
	 * @return Returns the timeOfChange.
	 */
	public Date getTimeOfChange() {
		return timeOfChange;
	}

	/**
	 * @param remark The remark to set.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return Returns the remark.
	 */
	public String getRemark() {
		return remark;
	}
	
	@Override
	public String toString() {
		// Uses getFieldsChanges, so the logged text is the same truncated form that is stored.
		// Null fields print as "null".
		StringBuffer retVal = new StringBuffer();
		retVal.append("{HistoryRecordStart:");
		retVal.append("\n\tactionType=").append((getActionType() != null) ? getActionType() : "null");
		retVal.append("\n\tdeskName=").append((getDeskName() != null) ? getDeskName() : "null");
		retVal.append("\n\tdeskNameOwner=").append((getDeskNameOwner() != null) ? getDeskNameOwner() : "null");
		retVal.append("\n\tfieldOwner=").append((getFieldOwner() != null) ? getFieldOwner() : "null");
		retVal.append("\n\tremark=").append((getRemark() != null) ? getRemark() : "null");
		retVal.append("\n\trowId=").append((getRowId() != null) ? getRowId().toString() : "null");
		retVal.append("\n\trowIdOwner=").append((getRowIdOwner() != null) ? getRowIdOwner().toString() : "null");
		retVal.append("\n\tfieldsChanges=").append((getFieldsChanges() != null) ? getFieldsChanges() : "null");
		retVal.append("\n\ttimeOfChange=").append((getTimeOfChange() != null) ? getTimeOfChange().toString() : "null");
		retVal.append("\n\tuserid=").append((getUserid() != null) ? getUserid() : "null");
		retVal.append("\nHistoryRecordEnd}");
		return retVal.toString();
	}

}
