package com.ixnovia.plaant.desk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Selection state of a table list field: the selected rows and which of them is the main one.
 */
public class TableListFieldCollection implements Serializable {

	private int mainIndex; // Index of the main selected row
	private List selectedRows = new ArrayList(); // List of the selected rows indexes
	private String listFieldName; // the listId of the listfield

	public TableListFieldCollection() {
		// -1 means no main row has been chosen yet.
		mainIndex = -1;
	}

	public int getMainIndex() {
		return mainIndex;
	}

	public List getSelectedRows() {
		return selectedRows;
	}

	public String getListFieldName() {
		return listFieldName;
	}

	public void setListFieldName(String newListFieldName) {
		listFieldName = newListFieldName;
	}
	/**
	 * Returns the main selected element.
	 * The main selected element is indexed in the selectedRows list and the mainIndex indicates it. 
	 * @return the main selected row object
	 */
	public Object getMainSelectedRow() {
		// Returns null for a null list or an index outside it. For example, mainIndex 3 with two
		// selected rows gives null.
		if (selectedRows != null && mainIndex >= 0 && mainIndex < selectedRows.size()) {
			return selectedRows.get(mainIndex);
		} else {
			return null;
		}
	}

	public void setMainIndex(int newMainIndex) {
		mainIndex = newMainIndex;
	}

	public void setSelectedRows(List newSelectedRows) {
		selectedRows = newSelectedRows;
	}

}
