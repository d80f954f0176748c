package com.ixnovia.plaant.metadata;

import java.io.Serializable;

/**
 * One sort key: a column plus a direction, where true means descending.
 */
public class SortRule implements Serializable, Cloneable {

    static final long serialVersionUID = 1001;

    private Column column;
    private boolean desc;
    /**
     * The offset is 0 unless setOffset is called.
     */
    private int offset;

    // *******************************************************
    // ************ Constructors *****************************
    // *******************************************************

    public SortRule(Column col, boolean desc) {
        super();
        column = col;
        this.desc = desc;
    }

    // *******************************************************
    // ************ Getters and setters **********************
    // *******************************************************
    /**
     * Returns the column.
     * 
     * @return Column
     */
    public Column getColumn() {
        return column;
    }

    /**
     * Sets the column.
     * 
     * @param col
     *            The column to set
     */
    public void setColumn(Column col) {
        column = col;
    }

    /**
     * Returns the desc.
     * 
     * @return boolean
     */
    public boolean isDescending() {
        return desc;
    }

    /**
     * Sets the desc.
     * 
     * @param d
     *            The desc to set
     */
    public void setDescending(boolean d) {
        desc = d;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int i) {
        offset = i;
    }

    public Object clone() throws CloneNotSupportedException {
        // The column is cloned so that a cloned Sort does not share Column objects with the
        // original.
        SortRule retVal = (SortRule) super.clone();
        if (column != null)
            retVal.column = (Column) column.clone();
        return retVal;
    }
}
