/*
 * Records one report page as a list of drawing commands and replays them in order whenever the
 * page is painted on screen or printed. Drawing calls only append commands, and paint runs them
 * against the given Graphics. Font, color and pen-width commands change state that applies to
 * every command after them. The page also keeps named numeric totals, and each sum call adds the
 * value both to this page's table and to the table of the PageSet the page belongs to.
 */
package com.ixnovia.plaant.swing.quickreports;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Класс, представляющий лист QuickReport'а. Хранит список команд рисования,
 * которые выполняются при отрисовке и при печати на принтер.
 */

public class Page implements Printable {
    Font fFont;
    /**
     * Current pen width during a replay. It is changed by pen commands, and paint sets it back to
     * 1 before each replay so that the result does not depend on earlier replays.
     */
    byte fPenWidth;
    Color fColor;
    int fPageNum;
    Dimension fSize;
    Rectangle fArea;
    /**
     * Commands in the order they were recorded. The order matters because the state-setting
     * commands affect only the commands that come after them.
     */
    Vector fDrawCmds;
    PageSet fItsSet;
    /**
     * Per-page totals by id. It is created on the first sum call, so it is null until then.
     */
    Hashtable fSumTable;

    abstract class DrawCommand {
        public abstract void paint(Graphics g);
    }

    class DCLine extends DrawCommand {
        int fX1, fY1, fX2, fY2;

        public DCLine(int x1, int y1, int x2, int y2) {
            fX1 = x1;
            fY1 = y1;
            fX2 = x2;
            fY2 = y2;
        }

        public void paint(Graphics g) {
            // Thickens the line across its main direction. With pen 3, the line (0,0)-(10,2) has
            // dx 10 >= dy 2, so it is drawn at y offsets 0, 1 and 2. A steeper line is offset in x
            // instead.
            if(Math.abs(fX2-fX1) >= Math.abs(fY2-fY1)){
                for (int i = 0; i < fPenWidth; i++)
                    g.drawLine(fX1, fY1 + i, fX2, fY2 + i);
            } else {
                for (int i = 0; i < fPenWidth; i++)
                    g.drawLine(fX1 + i, fY1, fX2 + i, fY2);
            }
        }
    }

    class DCRect extends DrawCommand {
        int fX, fY, fWidth, fHeight;

        public DCRect(int x, int y, int width, int height) {
            fX = x;
            fY = y;
            fWidth = width;
            fHeight = height;
        }

        public void paint(Graphics g) {
            // Draws concentric outlines that grow inward, so the outer edge stays put. With pen 2,
            // the rect (0,0,10,10) also draws (1,1,8,8).
            for (int i = 0; i < fPenWidth; i++)
                g.drawRect(fX + i, fY + i, fWidth - i - i, fHeight - i - i);
        }
    }

    class DCPenWidth extends DrawCommand {
        byte fPWidth;

        public DCPenWidth(int pw) {
            // The width is narrowed to a byte, so only values from 0 to 127 keep their meaning.
            fPWidth = (byte)pw;
        }

        public void paint(Graphics g) {
            // Stored in the page field; paint() resets it to 1 at the start of each replay.
            fPenWidth = fPWidth;
        }
    }

    class DCFont extends DrawCommand {
        Font fDCFont;

        public DCFont(Font aFont) {
            fDCFont = aFont;
        }

        public void paint(Graphics g) {
            // Keeps the font on the page as well as setting it on the Graphics.
            fFont = fDCFont;
            g.setFont(fDCFont);
        }
    }

    class DCColor extends DrawCommand {
        Color fDCColor;

        public DCColor(Color aColor) {
            fDCColor = aColor;
        }

        public void paint(Graphics g) {
            fColor = fDCColor;
            g.setColor(fDCColor);
        }
    }

    class DCString extends DrawCommand {
        String fText;
        int fX, fY;

        public DCString(String txt, int x, int y) {
            fText = txt;
            fX = x;
            fY = y;
        }

        public void paint(Graphics g) {
            g.drawString(fText, fX, fY);
        }
    }

    class DCIcon extends DrawCommand {
        Icon fIcon;
        int fX, fY;

        public DCIcon(int x, int y, Icon icn) {
            fIcon = icn;
            fX = x;
            fY = y;
        }

        public void paint(Graphics g) {
            // Passes no component to the icon, so it paints using only the Graphics and the
            // position.
            fIcon.paintIcon(null, g, fX, fY);
        }
    }

    public Page(int pgNum, Dimension pgSize, Rectangle pgArea) {
        fPageNum = pgNum;
        fSize = pgSize;
        fArea = pgArea;
        // Starts at 1 so that lines and rectangles are visible before any pen command.
        fPenWidth = 1;
        fDrawCmds = new Vector(100);
    }

    public void setPageSet(PageSet set) {
        fItsSet = set;
    }

    public PageSet getPageSet() {
        return fItsSet;
    }

    public Dimension getPageSize() {
        return fSize;
    }

    public int getPageNum() {
        return fPageNum;
    }

    public void clear() {
        // Clears only the drawing commands. The page and set totals are kept.
        fDrawCmds.removeAllElements();
    }

    public void setFont(Font f) {
        fDrawCmds.addElement(new DCFont(f));
    }

    public void setColor(Color c) {
        fDrawCmds.addElement(new DCColor(c));
    }

    public void setPen(byte w) {
        fDrawCmds.addElement(new DCPenWidth(w));
    }

    public void drawRect(int x, int y, int width, int height) {
        fDrawCmds.addElement(new DCRect(x, y, width, height));
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        fDrawCmds.addElement(new DCLine(x1, y1, x2, y2));
    }

    public void drawString(String txt, int x, int y) {
        fDrawCmds.addElement(new DCString(txt, x, y));
    }

    public void paintIcon(int x, int y, Icon icn) {
        fDrawCmds.addElement(new DCIcon(x, y, icn));
    }

    public void paint(Graphics g) {
        // Without this reset, a pen width set at the end of the previous replay would carry over
        // to the commands that come before the first pen command.
        fPenWidth = 1;
        for (int i = 0; i < fDrawCmds.size(); i++) {
            DrawCommand cmd = (DrawCommand)fDrawCmds.elementAt(i);
            cmd.paint(g);
        }
    }

    /**
     * Собственно логика подсчета сумм.
     */
    private void sum(Hashtable table, String id, Object val) {
        // Не считаем нулами
        if(table == null || id == null || val == null){
            return;
        }

        double value;
        // Integer and Double are read directly. Any other type is parsed from its toString, and a
        // value that does not parse adds nothing.
        if(val instanceof Double){
            value = ((Double)val).doubleValue();
        } else
        if(val instanceof Integer){
            value = ((Integer)val).doubleValue();
        } else{
            try{
                value = Double.valueOf(val.toString()).doubleValue();
            } catch(NumberFormatException ex){
                return;
            }
        }

        Object currVal = table.get(id);
        // A new entry is always stored as a Double. For example, an entry of 2.5 plus the string
        // "1.5" becomes 4.0.
        if(currVal == null){
            table.put(id, new Double(value));
        } else
        if(currVal instanceof Double){
            table.put(id, new Double(value + ((Double)currVal).doubleValue()));
        } else
        if(currVal instanceof Integer && val instanceof Integer){
            table.put(id, new Integer(((Integer)val).intValue() + ((Integer)currVal).intValue()));
        }
    }

    /**
     * Метод, подсчитывающий сумму. Полученное значение складывается с тем, что
     * было в таблице для id в данном листе, и с тем, что было в таблице для id
     * для всего сета. Значение должно быть числом или строкой с числом.
     */
    public void sum(String id, Object val) {
        if(fSumTable == null){
            fSumTable = new Hashtable();
        }
        sum(fSumTable, id, val);
        // Requires setPageSet to have been called first, as PageSet.newPage does. Otherwise
        // fItsSet is null here.
        sum(fItsSet.getSumTable(), id, val);
    }

    /**
     * With global true, returns the running total over the whole set. Otherwise it returns this
     * page's total, or null if nothing has been summed on the page or the id is unknown.
     */
    public Object getSummary(String id, boolean global) {
        if(global){
            return fItsSet.getSumTable().get(id);
        }
        if(fSumTable == null){
            return null;
        }
        return fSumTable.get(id);
    }

    // интерфейс Printable
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
            throws PrinterException {
        // Replays the same command list that the screen uses, so the printed page matches the
        // on-screen page.
        paint(graphics);
        return PAGE_EXISTS;
    }

}
