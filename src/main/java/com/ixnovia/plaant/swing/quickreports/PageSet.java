/*
 * Collects the pages of one report in creation order and keeps the most recently created page as
 * the current one. It also holds state shared across pages: the set-wide totals that Page.sum adds
 * to, a map of Groupper objects kept by callers, and the last group value in string and raw form.
 * Callers use that value to decide when a group changes.
 */
package com.ixnovia.plaant.swing.quickreports;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Набор Page'ей.
 */
public class PageSet {
    Vector fPages;
    Page fCurrentPage;
    Hashtable fSumTable;
    Map fGrouppers;
    String fLastGroupValue;
    Object fLastGroupValueRaw;

    public PageSet() {
        fPages = new Vector(5);
        fGrouppers = new HashMap();
    }

    public Page newPage(int pgNum, Dimension pgSize, Rectangle pgArea) {
        Page pg = new Page(pgNum, pgSize, pgArea);
        // The back-reference must be set before the page is used, because Page.sum and getSummary
        // read the set's total table through it.
        pg.setPageSet(this);
        fPages.addElement(pg);
        fCurrentPage = pg;
        return pg;
    }

    public Page getCurrentPage() {
        return fCurrentPage;
    }

    public int getPageCount(){
        int result = 0;
        if (fPages != null){
            result = fPages.size();
        }
        return result;
    }

    public Vector getPages() {
        return fPages;
    }

    public Map getGrouppers() {
        return fGrouppers;
    }

    public Hashtable getSumTable() {
        // Created lazily, so every caller, including each page, gets the same table instance.
        if(fSumTable == null){
            fSumTable = new Hashtable();
        }
        return fSumTable;
    }

    public void setGroupValue(String val) {
        fLastGroupValue = val;
    }

    public String getGroupValue() {
        return fLastGroupValue;
    }

    public Object getGroupValueRaw() {
        return fLastGroupValueRaw;
    }

    public void setGroupValueRaw(Object object) {
        fLastGroupValueRaw = object;
    }

}
