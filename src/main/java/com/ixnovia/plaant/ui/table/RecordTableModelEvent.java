package com.ixnovia.plaant.ui.table;

import com.ixnovia.plaant.RecordTableModel;

import java.util.EventObject;

/**
 * Event used in the {@link com.ixnovia.plaant.RecordTableModel RecordTableModel} object for purpose
 * of announcing granular changes in the {@link RecordTableModelListener RecordTableModelListener} -s.
 *
 */
public class RecordTableModelEvent extends EventObject {

    /**
     * Indicates that the selection in the model has changed.
     *
     */
    public final static int SELECTION_CHANGED = 1;

    /**
     * Indicates that the metadata (filtering/ordering criteria) has changed in the model.
     *
     */
    public final static int METADATA_CHANGED = 2;

    /**
     * Indicates that a new entry has been successfully committed the db changes.
     */
    public final static int CREATE_AFTER = 3;

    /**
     * Indicates that an existing entry has been succesfully deleted.
     */
    public final static int DELETE_AFTER = 4;

    /**
     * Cell related event indicating that an update of the cell failed.
     */
    public final static int UPDATE_FIELD_ERROR = 5;

    /**
     * Indicates that the selected tab in the tabbed form has changed.
     */
    public final static int SELECTED_TAB_CHANGED = 7;

    /**
     * Indicates that a row in the model has been changed locally.
     */
    public final static int ROW_LOCAL_CHANGE = 8;

    /**
     * This event is sent when (local) data are successfully changed.
     */
    public final static int UPDATE_AFTER = 9;

    /**
     * Indicates a GUI change.
     */
    public final static int GUI_FIELD_CHANGE = 10;

    /**
     * This event is sent when (local) data are successfully created.
     */
    public final static int CREATE_LOCAL_AFTER = 11;

    /**
     * This event is sent after the undo of the edit of the data in the line has been done.
     */
    public final static int UNDO_UPDATE = 12;

    /**
     * This event is sent after the undo of the new record creation has been done.
     */
    public final static int UNDO_CREATE = 13;

    /**
     * This event is sent in case a record is created by another user (the current one or remote user).
     */
    public final static int FOREIGN_CREATE = 14;

    /**
     * This event is sent in case a record is deleted by another user (the current one or remote user).
     */
    public final static int FOREIGN_DELETE = 15;

    /**
     * Indicates that the table has to be refreshed.
     */
    public final static int TABLE_REFRESH = 16;

    /**
     * Indicates that a new row in the model has been selected.
     */
    public final static int SELECTED_ROW_CHANGED = 6;

    /**
     * Type of the event. One of the types defined above.
     */
    private int eventType;

    /**
     * When the event relates to a concrete row, this indicates which row it is.
     */
    private int selectedRow;

    /**
     * When the event relates to a concrete cell, this indicates which column it is.
     */
    private int selectedColumn;

    /**
     * Event specific information.
     */
    private String commonInfo;


    /**
     * Indicates whether I was the one who sent the event
     */
    private boolean myAction;


    /**
     * Creates a RecordTableModelEvent to announce changes in the specified RecordTableModel.
     *
     * @param source The instance of RecordTableModel that registersthis event.
     */
    public RecordTableModelEvent(RecordTableModel source) {
        // Type, row and column start at 0 and commonInfo starts at null. 0 is none of the type
        // constants (1 to 16), so an event whose type was never set matches no constant.
        super(source);
    }


    /**
     * Sets event type.
     *
     * @param eventType Type of event.
     */
    public void setEventType(int eventType) {
        // No check is made here; any int is accepted, and listeners compare it against the
        // constants.
        this.eventType = eventType;
    }

    /**
     * Gets type of the event.
     *
     * @return Type of the event
     */
    public int getEventType() {
        return eventType;
    }

    /**
     * Sets index of the newly selected row.
     *
     * @param selectedRow Index of the newly selected row.
     */
    public void setSelectedRow(int selectedRow) {
        // The row is meaningful only for row-related events. Its default of 0 is also a valid
        // index, so an unset row cannot be told from row 0.
        this.selectedRow = selectedRow;
    }

    /**
     * Gets index of the newly selected row in the model.
     *
     * @return Index of the newly selected row in the model.
     */
    public int getSelectedRow() {
        return selectedRow;
    }


    /**
     * Sets index of the newly selected column.
     *
     * @param selectedColumn Index of the newly selected column.
     */
    public void setSelectedColumn(int selectedColumn) {
        // The column is meaningful only for cell-related events such as UPDATE_FIELD_ERROR. It
        // defaults to 0.
        this.selectedColumn = selectedColumn;
    }


    /**
     * Gets index of the newly selected column in the model.
     *
     * @return Index of the newly selected column in the model.
     */
    public int getSelectedColumn() {
        return selectedColumn;
    }

    /**
     * Sets event specific information. Should be used in rare instances where it is needed.
     *
     * @param cInfo event specific information
     */
    public void setCommonInfo(String cInfo) {
        // This is free-form and event-specific; it stays null unless the sender sets it.
        this.commonInfo = cInfo;
    }

    /**
     * Gets event specific information passed along with the event.
     *
     * @return event specific information passed along with the event.
     */
    public String getCommonInfo() {
        return commonInfo;
    }

    /**
     * Check if I am the one who initialized this event.
     *
     * @return true if this event was initialized by me
     */
    public boolean isMyAction() {
        return myAction;
    }

    /**
     * Set this source of this event - if it is sent by me or by somebody else.
     *
     * @param b Whether I initialized this event or not.
     */
    public void setMyAction(boolean b) {
        // This defaults to false when not set.
        this.myAction = b;
    }
}
