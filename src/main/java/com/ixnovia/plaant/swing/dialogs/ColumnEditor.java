package com.ixnovia.plaant.swing.dialogs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * Cell editor showing the cell's value on a button; one click starts editing and a click on the
 * button ends it, giving back the value unchanged.
 */
public class ColumnEditor extends DefaultCellEditor {
    private Object currentValue;

    public ColumnEditor(JButton button) {
        // DefaultCellEditor has no constructor for a button; the check box is replaced at once.
        super(new JCheckBox());
        editorComponent = button;
        setClickCountToStart(1);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireEditingStopped();
            }
        });
    }

    public Object getCellEditorValue() {
        return currentValue;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        currentValue = value;
        ((JButton) editorComponent).setText(value == null ? "" : value.toString());
        return editorComponent;
    }
}
