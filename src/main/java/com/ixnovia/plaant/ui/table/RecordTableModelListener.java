package com.ixnovia.plaant.ui.table;

import java.util.EventListener;

/**
 * The listener for table model events sent by the RecordTableModel.
 *
 */
public interface RecordTableModelListener extends EventListener {

    /**
     * Method to announce a particular change in the data table model.
     *
     * @param evt Event describing the happened change.
     */
    void recordTableModelChanged(RecordTableModelEvent evt);
}
