package com.ixnovia.plaant.swing.dialogs.cols;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model of the fields of a desk, with the fields of referenced desks below each reference
 * field (five levels deep at most). Each node carries a check box state.
 */
public class CheckBoxFieldTreeModel extends DefaultTreeModel {
    /** Bounds the reference hops expanded; also stops cyclic references. */
    private static final int MAX_LEVEL = 5;

    private DbBrowser src;

    /**
     * Node of the tree: the root holds the desk, the others a field and the column path to it.
     */
    public static class FieldNode extends DefaultMutableTreeNode {
        private boolean selected;
        private String path;
        private Column column;

        FieldNode(Object userObject, String path) {
            super(userObject);
            this.path = path;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public FieldNode getChildAt(int index) {
            return (FieldNode) super.getChildAt(index);
        }

        /**
         * The column of the field (the one given by setColumns when it held this field), or null
         * for the root.
         */
        public Column getColumn() {
            if (path == null) {
                return null;
            }
            if (column == null) {
                column = new Column();
                column.setColumnName(path);
                column.setDbField((DbField) getUserObject());
            }
            return column;
        }

        public String toString() {
            Object o = getUserObject();
            if (o instanceof DbField) {
                return ((DbField) o).getHumanName();
            }
            return String.valueOf(o);
        }
    }

    public CheckBoxFieldTreeModel(DbBrowser src, String masterName) {
        super(null);
        this.src = src;
        DbObject ob = findObject(masterName);
        FieldNode root = new FieldNode(ob, null);
        if (ob != null) {
            appendFields(root, MAX_LEVEL, ob);
        }
        setRoot(root);
    }

    private DbObject findObject(String name) {
        try {
            return src.findObject(name);
        } catch (RemoteException ex) {
            Log.err(ex);
            return null;
        }
    }

    private void appendFields(FieldNode node, int level, DbObject ob) {
        if (level == 0) {
            return;
        }
        List members = ob.getMembers();
        for (int i = 0; i < members.size(); i++) {
            DbField m = (DbField) members.get(i);
            String path = (node.path == null) ? m.getName() : node.path + "." + m.getName();
            FieldNode offspring = new FieldNode(m, path);
            node.add(offspring);
            if (m.getRefClass() != null) {
                DbObject subob = findObject(m.getRefClass());
                if (subob != null) {
                    appendFields(offspring, level - 1, subob);
                }
            }
        }
    }

    public FieldNode getRoot() {
        return (FieldNode) super.getRoot();
    }

    /**
     * Checks the nodes of the given columns and their ancestors, unchecks all others.
     */
    public void setColumns(Columns columns) {
        FieldNode root = getRoot();
        clear(root);
        if (columns != null) {
            for (int i = 0; i < columns.getColumnCount(); i++) {
                Column col = columns.getColumn(i);
                FieldNode node = find(root, col.getColumnName());
                if (node != null) {
                    node.column = col;
                    select(node);
                }
            }
        }
        nodeStructureChanged(root);
    }

    private void clear(FieldNode node) {
        node.setSelected(false);
        node.column = null;
        for (int i = 0; i < node.getChildCount(); i++) {
            clear(node.getChildAt(i));
        }
    }

    private FieldNode find(FieldNode node, String path) {
        if (path == null) {
            return null;
        }
        if (path.equals(node.path)) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            FieldNode child = node.getChildAt(i);
            if (path.equals(child.path) || path.startsWith(child.path + ".")) {
                return find(child, path);
            }
        }
        return null;
    }

    /**
     * Checks the node and the nodes above it, so the path down to it is followed.
     */
    private void select(FieldNode node) {
        for (FieldNode n = node; n != null; n = (FieldNode) n.getParent()) {
            n.setSelected(true);
        }
    }

    /**
     * The editor gives a Boolean: it checks or unchecks the node instead of replacing its object.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        FieldNode node = (FieldNode) path.getLastPathComponent();
        if (((Boolean) newValue).booleanValue()) {
            select(node);
            for (FieldNode n = node; n != null; n = (FieldNode) n.getParent()) {
                nodeChanged(n);
            }
        } else {
            for (Enumeration e = node.depthFirstEnumeration(); e.hasMoreElements();) {
                FieldNode n = (FieldNode) e.nextElement();
                n.setSelected(false);
                nodeChanged(n);
            }
        }
    }
}
