package com.ixnovia.plaant.metadata;

import java.io.Serializable;

/**
 * Print layout of a report: header and footer text in left, center and right slots, plus flags for
 * dividers, column titles, subtotals-only output and orientation.
 */
public class Layout implements Serializable, Cloneable {
    
    /**
     * Keep this value unchanged so that stored layouts still deserialize.
     */
    static final long serialVersionUID = 966828737241458624L;

    // **************************************************************
    // ******** Properties *****************************************
    // **************************************************************
    private boolean printHeader = false;

    private boolean printFooter = false;

    private boolean printColumnDividers = false;

    private boolean printRowDividers = false;

    private boolean printColumnTitles = false;
    
    /**
     * With no initializer this is false, the same as the explicitly initialised flags above.
     */
    private boolean printSubtotalsOnly;

    // If false, the page orientation is Portrait
    private boolean landscape;

    /**
     * All six header and footer parts stay null until set, so readers must handle null.
     */
    private String headerLeft;

    private String headerCenter;

    private String headerRight;

    private String footerLeft;

    private String footerCenter;

    private String footerRight;

    // *******************************************************
    // ************ Setters **********************************
    // *******************************************************

    /**
     * Sets the printHeader.
     * 
     * @param flag
     *            The printHeader to set
     */
    public void setPrintHeader(boolean flag) {
        printHeader = flag;
    }

    /**
     * Sets the printFooter.
     * 
     * @param flag
     *            The printFooter to set
     */
    public void setPrintFooter(boolean flag) {
        printFooter = flag;
    }

    /**
     * Sets the printColumnDividers.
     * 
     * @param flag
     *            The printColumnDividers to set
     */
    public void setPrintColumnDividers(boolean flag) {
        printColumnDividers = flag;
    }

    /**
     * Sets the printRowDividers.
     * 
     * @param flag
     *            The printRowDividers to set
     */
    public void setPrintRowDividers(boolean flag) {
        printRowDividers = flag;
    }

    /**
     * Sets the printColumnTitles.
     * 
     * @param flag
     *            The printColumnTitles to set
     */
    public void setPrintColumnTitles(boolean flag) {
        printColumnTitles = flag;
    }

    // *******************************************************
    // ************ Getters **********************************
    // *******************************************************

    /**
     * Returns the printHeader.
     * 
     * @return boolean
     */
    public boolean isPrintHeader() {
        return printHeader;
    }

    /**
     * Returns the printFooter.
     * 
     * @return boolean
     */
    public boolean isPrintFooter() {
        return printFooter;
    }

    /**
     * Returns the printColumnDividers.
     * 
     * @return boolean
     */
    public boolean isPrintColumnDividers() {
        return printColumnDividers;
    }

    /**
     * Returns the printRowDividers.
     * 
     * @return boolean
     */
    public boolean isPrintRowDividers() {
        return printRowDividers;
    }

    /**
     * Returns the printColumnTitles.
     * 
     * @return boolean
     */
    public boolean isPrintColumnTitles() {
        return printColumnTitles;
    }

    public void setHeaderLeft(String part) {
        headerLeft = part;
    }

    public void setHeaderCenter(String part) {
        headerCenter = part;
    }

    public void setHeaderRight(String part) {
        headerRight = part;
    }

    public void setFooterLeft(String part) {
        footerLeft = part;
    }

    public void setFooterCenter(String part) {
        footerCenter = part;
    }

    public void setFooterRight(String part) {
        footerRight = part;
    }

    // *******************************************************
    // ************ Other Getters ****************************
    // *******************************************************
    /**
     * Returns the footerCenter.
     * 
     * @return String
     */
    public String getFooterCenter() {
        return footerCenter;
    }

    /**
     * Returns the footerLeft.
     * 
     * @return String
     */
    public String getFooterLeft() {
        return footerLeft;
    }

    /**
     * Returns the footerRight.
     * 
     * @return String
     */
    public String getFooterRight() {
        return footerRight;
    }

    /**
     * Returns the headerCenter.
     * 
     * @return String
     */
    public String getHeaderCenter() {
        return headerCenter;
    }

    /**
     * Returns the headerLeft.
     * 
     * @return String
     */
    public String getHeaderLeft() {
        return headerLeft;
    }

    /**
     * Returns the headerRight.
     * 
     * @return String
     */
    public String getHeaderRight() {
        return headerRight;
    }

    
	/**
	 * The inherited shallow copy is enough, because the fields are booleans and immutable Strings.
	 */
	public Object clone() throws CloneNotSupportedException {
		return (Layout)super.clone();
	}

    /**
     * @return Returns the printSubtotalsOnly.
     */
    public boolean isPrintSubtotalsOnly() {
        return printSubtotalsOnly;
    }
    /**
     * @param b The printSubtotalsOnly to set.
     */
    public void setPrintSubtotalsOnly(boolean b) {
        this.printSubtotalsOnly = b;
    }
    /**
     * @return the landscape
     */
    public boolean isLandscape() {
        return landscape;
    }
    /**
     * @param landscape the landscape to set
     */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }
}
