/*
 * Renders each FieldNode with one shared check box that shows the node's text without html tags
 * and its checked state. Rows are coloured from the tree look-and-feel keys, with one pair for
 * selected rows and another for the rest. Any other value goes to a plain DefaultTreeCellRenderer.
 */
package com.ixnovia.plaant.swing.dialogs.cols;

import com.ixnovia.plaant.www.util.Messages;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws a field node as a check box with the field's name; other values as a plain tree node.
 */
public class CheckBoxNodeRenderer implements TreeCellRenderer {
    private JCheckBox checkBox = new JCheckBox();
    private DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

    public CheckBoxNodeRenderer() {
        // Opaque, so the background colour set for selected rows is actually painted.
        checkBox.setOpaque(true);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if (!(value instanceof CheckBoxFieldTreeModel.FieldNode)) {
            return defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded,
                    leaf, row, hasFocus);
        }
        CheckBoxFieldTreeModel.FieldNode node = (CheckBoxFieldTreeModel.FieldNode) value;
        // Every property is set on each call because the same check box serves all rows and would
        // otherwise keep the last row's values.
        checkBox.setText(Messages.removeHtmlTags(node.toString()));
        checkBox.setSelected(node.isSelected());
        checkBox.setFont(tree.getFont());
        checkBox.setEnabled(tree.isEnabled());
        // The UIManager "Tree." keys make checked rows match the colours of ordinary tree rows in
        // the current look and feel.
        if (selected) {
            checkBox.setForeground(UIManager.getColor("Tree.selectionForeground"));
            checkBox.setBackground(UIManager.getColor("Tree.selectionBackground"));
        } else {
            checkBox.setForeground(UIManager.getColor("Tree.textForeground"));
            checkBox.setBackground(UIManager.getColor("Tree.textBackground"));
        }
        return checkBox;
    }
}
