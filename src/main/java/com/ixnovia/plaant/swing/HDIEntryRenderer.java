package com.ixnovia.plaant.swing;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows an HDIEntry by its title with its description as tool tip; user defined entries are
 * shown in italics.
 */
public class HDIEntryRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof HDIEntry) {
            HDIEntry entry = (HDIEntry) value;
            setText(entry.getTitle());
            setToolTipText(entry.getDescription());
            if (entry.isUserDefined()) {
                setFont(getFont().deriveFont(Font.ITALIC));
            }
        }
        return this;
    }
}
