package com.ixnovia.plaant.metadata;

import java.io.Serializable;

/**
 * One condition of a Filter. It holds a logical operator, open and close parenthesis counts, a
 * column, a criterion code and a comparison value. Interactive rules get their value from the user
 * through FilterParametersInteractive, keyed by their position in the filter.
 */
public class FilterRule implements Serializable, Cloneable {

    /**
     * Keep this value unchanged so that rules serialized earlier still deserialize.
     */
    static final long serialVersionUID = 1001;
    private byte logOp;
    private Column column;
    private byte criterium;
    private Object value;
    private int leftParenthesis;
    private int rightParenthesis;
    private boolean interactive;
    private boolean ignoreUppercase;
    /**
     * Only rules marked forSort act as extra order-by entries. All other rules filter the query.
     */
    private boolean forSort = false;

    // *******************************************************
    // ************ Constructors *****************************
    // *******************************************************

    public FilterRule(byte op, int leftPar, Column col, byte crit, Object val, int rightPar, boolean interactive,
            boolean ignoreUppercase) {
        super();
        logOp = op;
        column = col;
        criterium = crit;
        value = val;
        leftParenthesis = leftPar;
        rightParenthesis = rightPar;
        this.interactive = interactive;
        this.ignoreUppercase = ignoreUppercase;
    }

    /**
     * Every field keeps its Java default, and the column stays null until setColumn is called.
     */
    public FilterRule() {
        super();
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
     * Returns the criterium.
     * 
     * @return byte
     */
    public byte getCriterium() {
        return criterium;
    }

    /**
     * Sets the criterium.
     * 
     * @param crit
     *            The criterium to set
     */
    public void setCriterium(byte crit) {
        criterium = crit;
    }

    /**
     * Returns whether the filter rule is only used internally in an order by clause, not in the query.
     * 
     * @return True - filter rule is indeed an additional sort clause, False - filter rule is a regular filter rule
     */
    public boolean isForSort() {
        return forSort;
    }

    public void setForSort(boolean forSort) {
        this.forSort = forSort;
    }

    public boolean isIgnoreUppercase() {
        return ignoreUppercase;
    }

    /**
     * Sets the ignoreUppercase.
     * 
     * @param ignoreUppercase
     *            The ignoreUppercase to set
     */
    public void setIgnoreUppercase(boolean ignoreUppercase) {
        this.ignoreUppercase = ignoreUppercase;
    }

    public boolean isInteractive() {
        return interactive;
    }

    /**
     * Sets the interactive.
     * 
     * @param interactive
     *            The interactive to set
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }
    
    /**
     * Returns the leftParenthesis.
     * 
     * @return int
     */
    public int getLeftParenthesis() {
        return leftParenthesis;
    }

    /**
     * Sets the leftParenthesis.
     * 
     * @param i
     *            The leftParenthesis to set
     */
    public void setLeftParenthesis(int i) {
        leftParenthesis = i;
    }

    /**
     * Returns the logOp.
     * 
     * @return byte
     */
    public byte getLogicalOp() {
        return logOp;
    }

    /**
     * Sets the logOp.
     * 
     * @param op
     *            The logOp to set
     */
    public void setLogicalOp(byte op) {
        logOp = op;
    }

    /**
     * Returns the rightParenthesis.
     * 
     * @return int
     */
    public int getRightParenthesis() {
        return rightParenthesis;
    }

    /**
     * Sets the rightParenthesis.
     * 
     * @param i
     *            The rightParenthesis to set
     */
    public void setRightParenthesis(int i) {
        rightParenthesis = i;
    }

    /**
     * Returns the value.
     * 
     * @return Object
     */
    public Object getValue() {
        return value;
    }

    /**
     * Sets the value.
     * 
     * @param val
     *            The value to set
     */
    public void setValue(Object val) {
        value = val;
    }

    // *******************************************************
    // ************ Helper methods ***************************
    // *******************************************************
    /*
     * @see Object#toString()
     */
    public String toString() {
        // The column must be set here. Example: logOp 1, no parentheses, column NAME, criterion 3,
        // value abc, interactive off gives "1-0-NAME-3-abc-0-false". ignoreUppercase and forSort
        // are not included.
        String retVal = logOp + "-" + leftParenthesis + "-" + column.getColumnName() + "-" + criterium + "-"
                + value + "-" + rightParenthesis + "-" + interactive;

        return retVal;
    }

    public Object clone() throws CloneNotSupportedException {
		// The value object is shared with the copy, while the column is cloned separately below.
		FilterRule retVal = (FilterRule)super.clone();
		// A rule without a column is cloned with its column still null.
		if (column != null)
			retVal.column = (Column)column.clone();
        return retVal;
    }

}
