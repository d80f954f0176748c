package com.ixnovia.plaant.swing;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The untouchable mode of table.
 * 
 *
 */

public class UntouchableTableSelection implements ListSelectionListener {

    JTable table;
    int hardSelection; // -1 for nothing, row number otherwise

    public UntouchableTableSelection(JTable inTable) {
        table = inTable;

        // The selection mode is set here, so the listener works on one row; other code may still
        // change the mode later.
        hardSelection = -1;

        // only a single row can be selected
        table.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
    }

    public void setHardSelection(int inSelection) {
        hardSelection = inSelection;
        table.getSelectionModel().setSelectionInterval(hardSelection, hardSelection);
        table.repaint();
    }

    public int getHardSelection() {
        return hardSelection;
    }

    /**
     * A change to any row other than the hard row is undone. The selection goes back to the hard
     * row, or is cleared when the hard row is -1.
     */
    public void valueChanged(ListSelectionEvent e) {

        // if nothing is sellected, where not touch the selection
        boolean enable = !table.getSelectionModel().isSelectionEmpty();

        if (enable) { // change selection
            int rowNum = table.getSelectionModel().getMinSelectionIndex();

            if (rowNum != hardSelection) {
                if (hardSelection == -1) { // there was chaos before, clean
                    // Resetting the selection fires this listener again. It then sees an empty
                    // selection or the hard row and stops, so it does not loop.
                    table.getSelectionModel().clearSelection();
                } else { // set selection back

                    table.getSelectionModel().setSelectionInterval(hardSelection, hardSelection);
                }
            }
        }
    }

}
