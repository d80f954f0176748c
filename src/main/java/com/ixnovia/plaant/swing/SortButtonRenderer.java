/*
 * Renders table header cells with one shared button. On every call it resets the button's text,
 * font, border, sort arrow and pressed look from two things: the sort state kept per column and
 * the index of the pressed column. Callers record a sort with setSelectedColumn and a mouse press
 * with setPressedColumn, then repaint the header. getState reads the states back and treats any
 * column it holds no entry for as unsorted.
 */
package com.ixnovia.plaant.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer drawing each column as a button with an arrow for its sort state; the column
 * being clicked is drawn pressed.
 */
public class SortButtonRenderer extends JButton implements TableCellRenderer {
    /**
     * Values held in state; a column without an entry counts as NONE.
     */
    public static final int NONE = 0;
    public static final int DOWN = 1;
    public static final int UP = 2;

    /** sort state (Integer NONE, DOWN for ascending, UP for descending) per view column */
    public List state = new ArrayList();

    /**
     * -1 matches no column index, so no cell is drawn pressed until setPressedColumn gives one.
     */
    private int pressedColumn = -1;

    private static final Icon DOWN_ICON = new ArrowIcon(true);
    private static final Icon UP_ICON = new ArrowIcon(false);

    /**
     * The zero margin keeps the button as tight as a plain header cell, and the text sits left of
     * the icon so the arrow follows the title.
     */
    public SortButtonRenderer() {
        setMargin(new Insets(0, 0, 0, 0));
        setHorizontalTextPosition(SwingConstants.LEFT);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        setText(value == null ? "" : value.toString());
        if (table != null) {
            JTableHeader header = table.getTableHeader();
            if (header != null) {
                setFont(header.getFont());
            }
        }
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        int s = getState(column);
        setIcon(s == DOWN ? DOWN_ICON : (s == UP ? UP_ICON : null));
        // Pressed and armed are set together because the button paints pressed only while its
        // model is both armed and pressed; clearing both for other columns undoes what the
        // previous cell left on the shared button.
        boolean pressed = (column == pressedColumn);
        getModel().setPressed(pressed);
        getModel().setArmed(pressed);
        return this;
    }

    public void setPressedColumn(int col) {
        pressedColumn = col;
    }

    /**
     * Marks the column as sorted, descending or ascending.
     */
    public void setSelectedColumn(int col, boolean descending) {
        if (col < 0) {
            return;
        }
        // Pads the list with NONE up to col, e.g. col 3 on an empty list adds four entries before
        // the set; other columns keep their states.
        while (state.size() <= col) {
            state.add(new Integer(NONE));
        }
        state.set(col, new Integer(descending ? UP : DOWN));
    }

    public int getState(int col) {
        if (col < 0 || col >= state.size()) {
            return NONE;
        }
        return ((Integer) state.get(col)).intValue();
    }

    /**
     * Small triangle pointing down (ascending) or up (descending).
     */
    private static class ArrowIcon implements Icon {
        private boolean down;

        ArrowIcon(boolean down) {
            this.down = down;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(c.getForeground());
            int[] xs = { x, x + 8, x + 4 };
            // The down triangle has its flat edge at y+2 and its point at y+6, and the up one
            // mirrors it; the x values span 0 to 8, inside the width of 9.
            int[] ys = down ? new int[] { y + 2, y + 2, y + 6 } : new int[] { y + 6, y + 6, y + 2 };
            g.fillPolygon(xs, ys, 3);
        }

        public int getIconWidth() {
            return 9;
        }

        public int getIconHeight() {
            return 8;
        }
    }
}
