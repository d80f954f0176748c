/*
 * Serializable settings for a simple printout: flags for the header, footer, column dividers, row
 * dividers and column titles, plus left, center and right text for the header and footer. By
 * default column dividers and column titles are on, and the header, footer and row dividers are
 * off. getCopy builds a new layout through the same setters, copying every setting.
 */
package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.plaant.metadata.Column;

import java.io.Serializable;

public class PrintLayout implements Serializable {
	/**
	 * Fixed version ID for serialization. Changing it makes previously saved layouts unreadable.
	 */
	static final long serialVersionUID = 966828737241458624L;

	/**
	 * The header and footer strings only matter to readers that first check these flags.
	 */
	private boolean fPrintHeader = false, fPrintFooter = false;
	private boolean fPrintColumnDividers = true, fPrintRowDividers = false;
	private boolean fPrintColumnTitles = true;

	private String fHeaderLeft, fHeaderCenter, fHeaderRight;
	private String fFooterLeft, fFooterCenter, fFooterRight;

	public PrintLayout() {
	}

	public void setPrintHeader(boolean flag) {
		fPrintHeader = flag;
	}

	public void setPrintFooter(boolean flag) {
		fPrintFooter = flag;
	}

	public void setPrintColumnDividers(boolean flag) {
		fPrintColumnDividers = flag;
	}

	public void setPrintRowDividers(boolean flag) {
		fPrintRowDividers = flag;
	}

	public void setPrintColumnTitles(boolean flag) {
		fPrintColumnTitles = flag;
	}

	public boolean isPrintHeader() {
		return fPrintHeader;
	}

	public boolean isPrintFooter() {
		return fPrintFooter;
	}

	public boolean isPrintColumnDividers() {
		return fPrintColumnDividers;
	}

	public boolean isPrintRowDividers() {
		return fPrintRowDividers;
	}

	public boolean isPrintColumnTitles() {
		return fPrintColumnTitles;
	}

	public void setHeaderLeft(String part) {
		fHeaderLeft = part;
	}

	public void setHeaderCenter(String part) {
		fHeaderCenter = part;
	}

	public void setHeaderRight(String part) {
		fHeaderRight = part;
	}

	public void setFooterLeft(String part) {
		fFooterLeft = part;
	}

	public void setFooterCenter(String part) {
		fFooterCenter = part;
	}

	public void setFooterRight(String part) {
		fFooterRight = part;
	}

	public void columnAdd(Column col) {
	}

	public String getHeaderLeft() {
		return fHeaderLeft;
	}

	public String getHeaderCenter() {
		return fHeaderCenter;
	}

	public String getHeaderRight() {
		return fHeaderRight;
	}

	public String getFooterLeft() {
		return fFooterLeft;
	}

	public String getFooterCenter() {
		return fFooterCenter;
	}

	public String getFooterRight() {
		return fFooterRight;
	}

	public void columnRemove(Column col) {
	}

	/**
	 * Strings are immutable, so sharing them makes the copy fully independent. The deep flag does
	 * not change the result.
	 */
	public PrintLayout getCopy(boolean deep) {
		PrintLayout lay = new PrintLayout();

		lay.setFooterCenter(fFooterCenter);
		lay.setFooterLeft(fFooterLeft);
		lay.setFooterRight(fFooterRight);

		lay.setHeaderCenter(fHeaderCenter);
		lay.setHeaderLeft(fHeaderLeft);
		lay.setHeaderRight(fHeaderRight);

		// All five flags are copied, so the copy keeps even non-default settings.
		lay.setPrintColumnDividers(fPrintColumnDividers);
		lay.setPrintColumnTitles(fPrintColumnTitles);
		lay.setPrintFooter(fPrintFooter);
		lay.setPrintHeader(fPrintHeader);
		lay.setPrintRowDividers(fPrintRowDividers);

		return lay;
	}
}
