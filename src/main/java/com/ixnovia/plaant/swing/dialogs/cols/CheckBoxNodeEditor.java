package com.ixnovia.plaant.swing.dialogs.cols;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Edits a field node in place: a click on the check box toggles it, and the new state goes to
 * the model as a Boolean.
 */
public class CheckBoxNodeEditor extends AbstractCellEditor implements TreeCellEditor {
    private CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();
    private CheckBoxFieldTree tree;
    private JCheckBox editor;

    public CheckBoxNodeEditor(CheckBoxFieldTree tree) {
        this.tree = tree;
    }

    public Object getCellEditorValue() {
        return Boolean.valueOf(editor.isSelected());
    }

    /**
     * Only field nodes hit by the mouse are edited; the root holds no field.
     */
    public boolean isCellEditable(EventObject event) {
        if (!(event instanceof MouseEvent)) {
            return false;
        }
        MouseEvent me = (MouseEvent) event;
        TreePath path = tree.getPathForLocation(me.getX(), me.getY());
        if (path == null) {
            return false;
        }
        Object node = path.getLastPathComponent();
        return node instanceof CheckBoxFieldTreeModel.FieldNode
                && ((CheckBoxFieldTreeModel.FieldNode) node).getParent() != null;
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row) {
        Component c = renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf,
                row, true);
        editor = (JCheckBox) c;
        // a fresh listener each time, since the renderer's check box is shared
        ItemListener[] old = editor.getItemListeners();
        for (int i = 0; i < old.length; i++) {
            editor.removeItemListener(old[i]);
        }
        editor.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                stopCellEditing();
            }
        });
        return editor;
    }
}
