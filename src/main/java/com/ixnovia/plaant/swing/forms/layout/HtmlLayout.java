/*
 * Parses a table description once, at construction, into cell records holding grid position, spans
 * and alignment, and fixes the grid size. Components are registered under their cell names through
 * addLayoutComponent. Preferred and minimum sizes measure column widths and row heights from the
 * visible named components, single cells before spanning ones, then add gaps and insets.
 * layoutContainer measures with preferred sizes, hands spare space to MAX columns and rows, places
 * each component in its cell and gives every other child zero bounds.
 */
package com.ixnovia.plaant.swing.forms.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Layout manager which places the components in the cells of a table described in html, e.g.
 * <code>&lt;table rows=2 cols=2 hgap=2 vgap=2&gt;&lt;tr&gt;&lt;td component=a&gt;&lt;td
 * component=b colspan=1&gt;&lt;tr&gt;&lt;td component=c colspan=2&gt;</code>.
 * A component is added with the name of its cell as constraint. The table takes the attributes
 * rows, cols, hgap, vgap, horz and vert; a cell takes component, colspan, rowspan, horz and vert.
 * horz is LEFT, RIGHT, CENTER, FIT (fill the cell) or MAX (fill, and the column takes the spare
 * width); vert is TOP, BOTTOM, CENTER, FIT or MAX likewise. Cells default to the alignment of the
 * table, else LEFT and CENTER.
 */
public class HtmlLayout implements LayoutManager {

    /**
     * Codes shared by both axes: TOP reads as LEFT and BOTTOM as RIGHT, so offset treats them
     * alike.
     */
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int CENTER = 2;
    private static final int FIT = 3;
    private static final int MAX = 4;

    /**
     * Grid size after parsing: the larger of the declared size and the extent the cells reach.
     */
    private int rows;
    private int cols;
    private int hgap;
    private int vgap;
    /** List of Cell in the order of the html */
    private List cells = new ArrayList();
    /** cell name -> Component */
    private Map components = new HashMap();

    /**
     * One td: zero-based row and column of its top-left slot, spans of at least 1, alignment
     * codes, and the component name, null when the cell names none.
     */
    private static class Cell {
        String name;
        int row;
        int col;
        int rowspan = 1;
        int colspan = 1;
        int horz;
        int vert;
    }

    /**
     * @param html the table description
     * @throws BadTableHtmlException when the description cannot be read
     */
    public HtmlLayout(String html) {
        parse(html);
    }

    private void parse(String html) {
        // Scans tag by tag; text between tags is ignored, and closing tags such as </td> are
        // accepted and skipped.
        int pos = 0;
        boolean table = false;
        int defHorz = LEFT;
        int defVert = CENTER;
        // -1 until the first tr; a td before any tr opens row 0.
        int row = -1;
        int col = 0;
        int declaredRows = 0;
        int declaredCols = 0;
        // Grid slots as "row,col" already covered by earlier cells, including rowspans reaching
        // down from rows above.
        Set taken = new HashSet();
        while (true) {
            int start = html.indexOf('<', pos);
            if (start == -1) {
                break;
            }
            int end = html.indexOf('>', start);
            if (end == -1) {
                throw new BadTableHtmlException("Unterminated tag at " + start + ": " + html);
            }
            pos = end + 1;
            Map attrs = new HashMap();
            String tag = parseTag(html.substring(start + 1, end), attrs);
            // The table tag must come first, since tr and td fail without it; its horz and vert
            // become the default alignment of the cells that follow.
            if (tag.equals("table")) {
                if (table) {
                    throw new BadTableHtmlException("Nested table: " + html);
                }
                table = true;
                declaredRows = getInt(attrs, "rows", 0);
                declaredCols = getInt(attrs, "cols", 0);
                hgap = getInt(attrs, "hgap", 0);
                vgap = getInt(attrs, "vgap", 0);
                defHorz = getAlign(attrs, "horz", defHorz);
                defVert = getAlign(attrs, "vert", defVert);
            } else if (tag.equals("tr")) {
                checkTable(table, html);
                row++;
                col = 0;
            } else if (tag.equals("td")) {
                checkTable(table, html);
                if (row == -1) {
                    row = 0;
                }
                // Skips slots covered from above, e.g. after a cell at row 0, column 0 with
                // rowspan 2, the first td of row 1 lands in column 1.
                while (taken.contains(row + "," + col)) {
                    col++;
                }
                Cell cell = new Cell();
                cell.name = (String)attrs.get("component");
                cell.row = row;
                cell.col = col;
                // Spans of 0 or less count as 1.
                cell.rowspan = Math.max(1, getInt(attrs, "rowspan", 1));
                cell.colspan = Math.max(1, getInt(attrs, "colspan", 1));
                cell.horz = getAlign(attrs, "horz", defHorz);
                cell.vert = getAlign(attrs, "vert", defVert);
                for (int r = row; r < row + cell.rowspan; r++) {
                    for (int c = col; c < col + cell.colspan; c++) {
                        taken.add(r + "," + c);
                    }
                }
                rows = Math.max(rows, row + cell.rowspan);
                cols = Math.max(cols, col + cell.colspan);
                // The next td of this row starts after the whole span.
                col += cell.colspan;
                cells.add(cell);
            } else if (!tag.startsWith("/")) {
                throw new BadTableHtmlException("Unknown tag <" + tag + ">: " + html);
            }
        }
        if (!table) {
            throw new BadTableHtmlException("No table: " + html);
        }
        // Declared sizes can add empty rows or columns but never cut off cells: rows=1 with a
        // rowspan 2 cell at row 0 still gives 2 rows.
        rows = Math.max(rows, declaredRows);
        cols = Math.max(cols, declaredCols);
    }

    private static void checkTable(boolean table, String html) {
        if (!table) {
            throw new BadTableHtmlException("Cell outside the table: " + html);
        }
    }

    /**
     * Reads the tag name (lower case) and puts its attributes (names lower case) into attrs.
     */
    private static String parseTag(String s, Map attrs) {
        // Example: "td component=b colspan=1" gives tag "td" and attributes component=b and
        // colspan=1. Values may be in double or single quotes, an attribute without = gets the
        // empty string, and names are lower-cased while values are kept as written.
        int i = 0;
        int n = s.length();
        while (i < n && !Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        String tag = s.substring(0, i).toLowerCase();
        while (i < n) {
            while (i < n && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            int nameStart = i;
            while (i < n && s.charAt(i) != '=' && !Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            String name = s.substring(nameStart, i).toLowerCase();
            while (i < n && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            String value = "";
            if (i < n && s.charAt(i) == '=') {
                i++;
                while (i < n && Character.isWhitespace(s.charAt(i))) {
                    i++;
                }
                if (i < n && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
                    char q = s.charAt(i);
                    int close = s.indexOf(q, i + 1);
                    if (close == -1) {
                        throw new BadTableHtmlException("Unterminated value in <" + s + ">");
                    }
                    value = s.substring(i + 1, close);
                    i = close + 1;
                } else {
                    int valueStart = i;
                    while (i < n && !Character.isWhitespace(s.charAt(i))) {
                        i++;
                    }
                    value = s.substring(valueStart, i);
                }
            }
            // Skips empty names, e.g. from a stray =.
            if (name.length() > 0) {
                attrs.put(name, value);
            }
        }
        return tag;
    }

    private static int getInt(Map attrs, String name, int def) {
        String v = (String)attrs.get(name);
        if (v == null) {
            return def;
        }
        try {
            // Surrounding spaces are allowed; anything else that is not a whole number raises
            // BadTableHtmlException.
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new BadTableHtmlException("Bad number " + name + "=" + v);
        }
    }

    private static int getAlign(Map attrs, String name, int def) {
        String v = (String)attrs.get(name);
        if (v == null) {
            return def;
        }
        // Case-insensitive, and either axis accepts every word, so horz=TOP means LEFT.
        v = v.trim().toUpperCase();
        if (v.equals("LEFT") || v.equals("TOP")) {
            return LEFT;
        } else if (v.equals("RIGHT") || v.equals("BOTTOM")) {
            return RIGHT;
        } else if (v.equals("CENTER")) {
            return CENTER;
        } else if (v.equals("FIT")) {
            return FIT;
        } else if (v.equals("MAX")) {
            return MAX;
        }
        throw new BadTableHtmlException("Bad alignment " + name + "=" + v);
    }

    public void addLayoutComponent(String name, Component comp) {
        // A second component under the same name replaces the first.
        components.put(name, comp);
    }

    public void removeLayoutComponent(Component comp) {
        // Removes every name mapped to this very component, compared by identity.
        Iterator it = components.values().iterator();
        while (it.hasNext()) {
            if (it.next() == comp) {
                it.remove();
            }
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        // Sizes are read while holding the AWT tree lock, so children do not change while they are
        // measured.
        synchronized (parent.getTreeLock()) {
            int[] colW = new int[cols];
            int[] rowH = new int[rows];
            measure(colW, rowH, preferred);
            Insets in = parent.getInsets();
            // Example: column widths 50 and 30 with hgap 2 give 82, plus the left and right
            // insets.
            return new Dimension(sum(colW, 0, cols, hgap) + in.left + in.right,
                                 sum(rowH, 0, rows, vgap) + in.top + in.bottom);
        }
    }

    private Component getComponent(Cell cell) {
        if (cell.name == null) {
            return null;
        }
        Component c = (Component)components.get(cell.name);
        // Unnamed cells, names with no component and invisible components give null, so they add
        // no size and are not placed; their grid slots stay reserved.
        if (c == null || !c.isVisible()) {
            return null;
        }
        return c;
    }

    private Dimension getSize(Component c, boolean preferred) {
        return preferred ? c.getPreferredSize() : c.getMinimumSize();
    }

    /**
     * Widths of the columns and heights of the rows: single cells first, then the spanning cells
     * share what they miss among their columns or rows.
     */
    private void measure(int[] colW, int[] rowH, boolean preferred) {
        // Width and height are handled apart: a cell with colspan 2 and rowspan 1 adds its height
        // in pass 0 and its width in pass 1, after the single cells have sized the columns it
        // spans.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < cells.size(); i++) {
                Cell cell = (Cell)cells.get(i);
                Component c = getComponent(cell);
                if (c == null) {
                    continue;
                }
                Dimension d = getSize(c, preferred);
                if ((cell.colspan == 1) == (pass == 0)) {
                    grow(colW, cell.col, cell.colspan, hgap, d.width);
                }
                if ((cell.rowspan == 1) == (pass == 0)) {
                    grow(rowH, cell.row, cell.rowspan, vgap, d.height);
                }
            }
        }
    }

    private static void grow(int[] sizes, int from, int span, int gap, int need) {
        // Example: need 25 over two columns of 0 and 0 with gap 2 leaves 23 missing, split as 12
        // and 11; the first columns take the remainder.
        int missing = need - sum(sizes, from, span, gap);
        if (missing <= 0) {
            return;
        }
        for (int i = 0; i < span; i++) {
            int part = missing / span + (i < missing % span ? 1 : 0);
            sizes[from + i] += part;
        }
    }

    private static int sum(int[] sizes, int from, int count, int gap) {
        int s = 0;
        for (int i = from; i < from + count; i++) {
            s += sizes[i];
        }
        // Only the gaps between the counted entries are added; count 0 gives 0.
        if (count > 1) {
            s += (count - 1) * gap;
        }
        return s;
    }

    /**
     * Gives the spare space to the stretching columns (or rows), evenly.
     */
    private static void stretch(int[] sizes, boolean[] stretching, int spare) {
        int n = 0;
        for (int i = 0; i < stretching.length; i++) {
            if (stretching[i]) {
                n++;
            }
        }
        // A negative spare, from a container smaller than the preferred size, shrinks nothing.
        if (n == 0 || spare <= 0) {
            return;
        }
        int k = 0;
        for (int i = 0; i < sizes.length; i++) {
            if (stretching[i]) {
                // Example: spare 7 over two stretching columns gives 4 and 3.
                sizes[i] += spare / n + (k < spare % n ? 1 : 0);
                k++;
            }
        }
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            int[] colW = new int[cols];
            int[] rowH = new int[rows];
            // Always preferred sizes here; minimum sizes only feed minimumLayoutSize.
            measure(colW, rowH, true);

            boolean[] maxCol = new boolean[cols];
            boolean[] maxRow = new boolean[rows];
            for (int i = 0; i < cells.size(); i++) {
                Cell cell = (Cell)cells.get(i);
                // A spanning MAX cell marks every column it spans.
                if (cell.horz == MAX) {
                    for (int c = cell.col; c < cell.col + cell.colspan; c++) {
                        maxCol[c] = true;
                    }
                }
                if (cell.vert == MAX) {
                    for (int r = cell.row; r < cell.row + cell.rowspan; r++) {
                        maxRow[r] = true;
                    }
                }
            }
            Insets in = parent.getInsets();
            Dimension size = parent.getSize();
            // Spare width is the parent's inner width less the measured columns and their gaps.
            stretch(colW, maxCol, size.width - in.left - in.right - sum(colW, 0, cols, hgap));
            stretch(rowH, maxRow, size.height - in.top - in.bottom - sum(rowH, 0, rows, vgap));

            Set placed = new HashSet();
            for (int i = 0; i < cells.size(); i++) {
                Cell cell = (Cell)cells.get(i);
                Component c = getComponent(cell);
                if (c == null) {
                    continue;
                }
                // The columns before the cell plus the gap after them: with widths 50 and 30 and
                // hgap 2, column 1 starts at in.left + 52.
                int x = in.left + sum(colW, 0, cell.col, hgap) + (cell.col > 0 ? hgap : 0);
                int y = in.top + sum(rowH, 0, cell.row, vgap) + (cell.row > 0 ? vgap : 0);
                int w = sum(colW, cell.col, cell.colspan, hgap);
                int h = sum(rowH, cell.row, cell.rowspan, vgap);
                Dimension d = c.getPreferredSize();
                // A component is never larger than its cell; FIT and MAX make it fill the cell.
                int cw = Math.min(d.width, w);
                int ch = Math.min(d.height, h);
                if (cell.horz == FIT || cell.horz == MAX) {
                    cw = w;
                }
                if (cell.vert == FIT || cell.vert == MAX) {
                    ch = h;
                }
                c.setBounds(x + offset(cell.horz, w, cw), y + offset(cell.vert, h, ch), cw, ch);
                placed.add(c);
            }
            // components without a cell are not shown
            Component[] all = parent.getComponents();
            for (int i = 0; i < all.length; i++) {
                // This also catches invisible components, since getComponent skipped their cells.
                if (!placed.contains(all[i])) {
                    all[i].setBounds(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * RIGHT and BOTTOM push the component to the far edge, and CENTER halves the free space with
     * integer division, e.g. space 40 and size 25 give 7; the other codes start at the near edge.
     */
    private static int offset(int align, int space, int size) {
        if (align == RIGHT) {
            return space - size;
        } else if (align == CENTER) {
            return (space - size) / 2;
        }
        return 0;
    }
}
