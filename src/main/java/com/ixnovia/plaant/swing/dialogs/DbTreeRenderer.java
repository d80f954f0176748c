/*
 * Tree cell renderer that lets the default renderer set text, icon and colours first. It then
 * works on the node's user object: a DbField's text becomes its human name without html tags, and
 * the human help of fields, DbObjects and CatalogNodes becomes an html tool tip.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.dbdef.CatalogNode;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.www.util.Messages;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders trees of desks, fields and catalog nodes: the human name as text and the human help
 * as tool tip.
 */
public class DbTreeRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Tree nodes are unwrapped to their user object; any other value is checked as it is.
        Object obj = (value instanceof DefaultMutableTreeNode)
                ? ((DefaultMutableTreeNode) value).getUserObject() : value;
        String help = null;
        // DbField is tested first, so a value of several of these types takes the field branch;
        // DbObject and CatalogNode keep the default text.
        if (obj instanceof DbField) {
            DbField fld = (DbField) obj;
            setText(Messages.removeHtmlTags(fld.getHumanName()));
            help = fld.getHumanHelp();
        } else if (obj instanceof DbObject) {
            help = ((DbObject) obj).getHumanHelp();
        } else if (obj instanceof CatalogNode) {
            help = ((CatalogNode) obj).getHumanHelp();
        }
        // Blank help clears the tip, since this one component is reused for every row and would
        // otherwise keep the previous row's tip.
        if (help != null && help.trim().length() > 0) {
            setToolTipText("<html>" + help + "</html>");
        } else {
            setToolTipText(null);
        }
        return this;
    }
}
