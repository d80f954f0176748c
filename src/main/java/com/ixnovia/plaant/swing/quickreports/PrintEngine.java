/*
 * Lays a report form out onto pages and sends those pages to the printer. setForm supplies the
 * form. preparePages sorts its sections by ID, then walks the row iterator page by page: it
 * reserves space for the header and footer sections, places group summary sections when a grouping
 * column's value changes, and places rows until the page is full. The placed sections draw into
 * Page objects held in a PageSet. doPrinting reads that PageSet, so preparePages must run first,
 * and again after every setForm, because setForm clears fSet.
 */
package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.util.Log;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class PrintEngine {

	public static Object fPrintingObject = null;

	/**
	 * Tracks one grouping column across rows. When its value changes, the previous value becomes
	 * the group value that the summary section prints.
	 */
	class GroupInfo {
		public GroupInfo(String id, Section grpSec) {
			fGroupID = id;
			fColID = id;
			fLastValue = null;
			fLastValueRaw = null;
			fWasChange = false;
			fStarting = true;
			fGroupSection = grpSec;
		}

		public Section getSection() {
			return fGroupSection;
		}

		public void clearChangeFlag() {
			fWasChange = false;
		}

		/**
		 * Marks a change whether or not the value differs. preparePages uses this to pass a change
		 * in one group on to every group listed after it.
		 */
		public void forceChangeGroup(TableIterator ti) {
			Object o = null;
			if (ti != null)
				o = ti.getData(fColID);

			// A null value, either from an exhausted iterator or from no iterator at all, closes
			// the group so that its summary is still printed after the last row.
			if (o == null) {
				fWasChange = true;
				fLastGroupValue = fLastValue;
				fLastGroupValueRaw = fLastValueRaw;
				fLastValue = null;
				fLastValueRaw = null;
				return;
			}

			String data = o.toString();
			fLastGroupValue = fLastValue;
			fLastGroupValueRaw = fLastValueRaw;
			fLastValue = data;
			fLastValueRaw = o;
			fWasChange = true;
		}

		public boolean printGroupSummary() {
			return fWasChange;
		}

		public void check(TableIterator ti) {
			Object o = null;
			if (ti != null)
				o = ti.getData(fColID);

			if (o == null) {
				fWasChange = true;
				fLastGroupValue = fLastValue;
				fLastGroupValueRaw = fLastValueRaw;
				fLastValue = null;
				fLastValueRaw = null;
				return;
			}

			String data = o.toString();

			// The first call only records the value, so no summary is printed before the first
			// row.
			if (fStarting) {
				fLastValue = data;
				fLastValueRaw = o;
				fStarting = false;
				return;
			}

			// Values are compared by their string form, so two distinct objects with equal text
			// count as the same group.
			fWasChange = !data.equals(fLastValue);
			if (fWasChange) {
				fLastGroupValue = fLastValue;
				fLastGroupValueRaw = fLastValueRaw;
			}
			fLastValue = data;
			fLastValueRaw = o;

		}

		public String getGroupValue() {
			return fLastGroupValue;
		}

		public Object getGroupValueRaw() {
			return fLastGroupValueRaw;
		}

		String fGroupID, fColID;
		String fLastValue;
		Object fLastValueRaw;
		String fLastGroupValue;
		boolean fWasChange;
		boolean fStarting;
		Section fGroupSection;
		Object fLastGroupValueRaw;
	}

	Form fCurrForm;
	String fRowRefID;
	PageSet fSet;
	/**
	 * GroupInfo entries kept in section order. preparePages treats later entries as inner groups.
	 */
	Collection fGroups;
	boolean fPrintSubtotalsOnly;
	
	Section fPageHeader;
	Section fReportHeader;
	Section fTableHeader;
	Section fPageFooter;
	Section fReportFooter;
	Section fTableFooter;
	Section fTableRow;

	public PrintEngine() {
		reset();
	}

	public Vector getPages() {
		if (fSet != null)
			return fSet.getPages();
		else
			return null;
	}

	public void reset() {
		fCurrForm = null;
		fSet = null;
		fGroups = new ArrayList();
	}

	public void setForm(Form f) {
		fSet = null;
		fCurrForm = f;
	}

	/**
	 * Sections are classified by ID prefix, and a later section with the same prefix replaces an
	 * earlier one. Group sections are appended to fGroups, which is cleared first. A group ID
	 * must be longer than "table/group" plus one separator character.
	 */
	private void SetupSectionPointers() {
		Vector secs = fCurrForm.getSections();
		fRowRefID = null;
		fPageHeader = fReportHeader = fTableHeader = fPageFooter = fReportFooter = fTableFooter = fTableRow = null;
		fGroups.clear();
		for (int i = 0; i < secs.size(); i++) {
			Section sec = (Section) secs.elementAt(i);
			if (sec.getID().startsWith("page_header")) {
				fPageHeader = sec;
			} else if (sec.getID().startsWith("page_footer")) {
				fPageFooter = sec;
			} else if (sec.getID().startsWith("report_header")) {
				fReportHeader = sec;
			} else if (sec.getID().startsWith("report_footer")) {
				fReportFooter = sec;
			} else if (sec.getID().startsWith("table_header")) {
				fTableHeader = sec;
			} else if (sec.getID().startsWith("table_footer")) {
				fTableFooter = sec;
			} else if (sec.getID().startsWith("table_row")) {
				fTableRow = sec;
				// The text after the separator names the row table: "table_row/items" gives
				// "items". A bare "table_row" leaves fRowRefID null.
				if (sec.getID().length() > "table_row".length() + 1)
					fRowRefID = sec.getID().substring("table_row".length() + 1);
			} else if (sec.getID().startsWith("table/group")) {
				String groupRefID = sec.getID().substring("table/group".length() + 1);
				GroupInfo gi = new GroupInfo(groupRefID, sec);
				fGroups.add(gi);
			}
		}
	}

	public void preparePages(QuickReportConnector pc) {
		if (fCurrForm == null)
			return;

		SetupSectionPointers();

		Dimension pgDim = fCurrForm.getPageSize();
		Rectangle prArea = fCurrForm.getPrintArea();

		int pgNum = 1;
		int rowsPrinted = 0;
		// The iterator is fetched even when there is no row section. count() is only called when a
		// row section exists.
		TableIterator ti = pc.getTableIterator(fRowRefID);
		int rowsTotal = fTableRow != null ? ti.count() : 0;
		boolean footerIsOut;
		boolean groupsAreOut = fTableRow == null;

		fSet = new PageSet();

		// Loads each group with the first row's value, so the first comparison happens after the
		// first row has been placed.
		Iterator it = fGroups.iterator();
		while (it.hasNext()) {
			GroupInfo gi = (GroupInfo) it.next();
			gi.check(ti);
		}

		// Each pass builds one page. Sections are only given positions here and are drawn further
		// down.
		do {
			Page pg = fSet.newPage(pgNum, pgDim, prArea);

			int yPos = prArea.y;
			int available = prArea.height;

			int pageHeaderPos = -1;
			int pageFooterPos = -1;
			int repHeaderPos = -1;
			int repFooterPos = -1;
			int tableHeaderPos = -1;
			int tableFooterPos = -1;

			// page header: first step
			if (fPageHeader != null) {
				pageHeaderPos = yPos;
				yPos += fPageHeader.getHeight();
				available -= fPageHeader.getHeight();
			}

			// page footer: no step
			if (fPageFooter != null) {
				// The page footer is pinned to the bottom of the print area. For y=20, height=800
				// and footer=30, it sits at 790.
				pageFooterPos = (prArea.y + prArea.height) - fPageFooter.getHeight();
				available -= fPageFooter.getHeight();
			}

			// rep header: first step
			if (fReportHeader != null && pgNum == 1) {
				repHeaderPos = yPos;
				yPos += fReportHeader.getHeight();
				available -= fReportHeader.getHeight();
			}

			// table: second step
			if (fTableRow != null && ((rowsTotal - rowsPrinted) > 0 || groupsAreOut == false)) {

				int tableAvail = available;
				int rowsCount = rowsTotal - rowsPrinted;

				if (fTableHeader != null)
					tableAvail -= fTableHeader.getHeight();
				if (fTableFooter != null)
					tableAvail -= fTableFooter.getHeight();

				// For example, 600 units of space and a row height of 20 give 30 rows. At 0,
				// neither the table header nor the table footer is placed on this page.
				int maxRowsCount = tableAvail / fTableRow.getHeight();

				if (maxRowsCount > 0) {

					int toPrint = Math.min(maxRowsCount, rowsCount);

					// table header: third step
					if (fTableHeader != null) {
						tableHeaderPos = yPos;
						yPos += fTableHeader.getHeight();
						available -= fTableHeader.getHeight();
					}

					// The table footer's space is reserved before any rows or summaries are placed.
					if (fTableFooter != null)
						available -= fTableFooter.getHeight();

					int i = 0;
					while (available > 0 && (i < toPrint || groupsAreOut == false)) {
						// process moving groups
						boolean wasGroup = false;
						// Walks the groups from last to first, so inner summaries print before
						// outer ones.
						Object grps[] = fGroups.toArray();
						for (int j = grps.length - 1; j > -1; j--) {
							GroupInfo gi = (GroupInfo) grps[j];
							if (gi.printGroupSummary()) {
								wasGroup = true;
								if (available >= gi.getSection().getHeight()) {
									fSet.setGroupValue(gi.getGroupValue());
									fSet.setGroupValueRaw(gi.getGroupValueRaw());
									prepareSection(gi.getSection(), pg, pc, ti, prArea.x, yPos);

									yPos += gi.getSection().getHeight();
									available -= gi.getSection().getHeight();
									gi.clearChangeFlag();
								} else {
									// not all fits
									available = -1;
								}
							}
						}

						// groupsAreOut is set only when this pass fitted every summary still
						// pending.
						if (rowsPrinted == rowsTotal) {
							if (available != -1)
								groupsAreOut = true;
							break;
						}

						// Loops again so the change flags are checked once more before the next
						// row is placed.
						if (wasGroup)
							continue;

						if (available >= fTableRow.getHeight()) {
							prepareSection(fTableRow, pg, pc, ti, prArea.x, yPos);

							// tableRow: again third step
							if (!fPrintSubtotalsOnly) {
								yPos += fTableRow.getHeight();
								available -= fTableRow.getHeight();
							}
							i++;

							rowsPrinted++;
							ti.seekNext();

							// When one group changes, every group after it is forced to change
							// too. The inner loop uses up the shared iterator, which ends the
							// outer loop.
							it = fGroups.iterator();
							while (it.hasNext()) {
								GroupInfo gi = (GroupInfo) it.next();
								gi.check(ti);
								if (gi.printGroupSummary()) {
									while (it.hasNext()) {
										GroupInfo gi1 = (GroupInfo) it.next();
										gi1.forceChangeGroup(ti);
									}
								}
							}
						} else {
							// not all fits
							available = -1;
							break;
						}
					}

					// table footer: again third step
					if (fTableFooter != null) {
						// The table footer goes directly below the last placed row, not at the
						// bottom of the page.
						tableFooterPos = yPos;
						yPos += fTableFooter.getHeight();
					}
				}
			}

			// rep footer: again second step
			if (fReportFooter != null && rowsPrinted == rowsTotal) {
				if (available >= fReportFooter.getHeight()) {
					repFooterPos = yPos;
					yPos += fReportFooter.getHeight();
					available -= fReportFooter.getHeight();
					footerIsOut = true;
				} else
					footerIsOut = false;
			} else {
				footerIsOut = true;
			}

			// start moving to page
			if (repHeaderPos >= 0)
				prepareSection(fReportHeader, pg, pc, null, prArea.x, repHeaderPos);

			if (pageHeaderPos >= 0)
				prepareSection(fPageHeader, pg, pc, null, prArea.x, pageHeaderPos);

			if (tableHeaderPos >= 0)
				prepareSection(fTableHeader, pg, pc, null, prArea.x, tableHeaderPos);

			if (tableFooterPos >= 0)
				prepareSection(fTableFooter, pg, pc, null, prArea.x, tableFooterPos);

			if (pageFooterPos >= 0)
				prepareSection(fPageFooter, pg, pc, null, prArea.x, pageFooterPos);

			if (repFooterPos >= 0)
				prepareSection(fReportFooter, pg, pc, null, prArea.x, repFooterPos);

			pgNum++;
		} while (rowsPrinted < rowsTotal || footerIsOut == false || groupsAreOut == false);
	}

	private void prepareSection(Section sec, Page pg, QuickReportConnector pc, TableIterator it, int x, int y) {
		sec.print(pg, pc, it, x, y);
	}

	/**
	 * A width greater than the height counts as landscape, so a square counts as portrait.
	 */
	private boolean IsGoodOrientation(Dimension dim) {
		if (dim.width > dim.height)
			return fCurrForm.isLandscape();
		else
			return !fCurrForm.isLandscape();
	}

	public void doPrinting(Frame frame, String reportName) {
		PrinterJob printJob = PrinterJob.getPrinterJob();

		Book bk = new Book();

		printJob.setPageable(bk);
		PageFormat pf = printJob.defaultPage();
		pf.setOrientation(fCurrForm.isLandscape() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);

		// A4 paper with equal 15 mm margins on all sides
		Paper p = pf.getPaper();

		// Uses inches per millimetre and 72 points per inch. 210 mm gives 595.7 pt, and a 15 mm
		// margin gives 42.6 pt, so the printable width is 510.6 pt and the printable height is
		// 757.4 pt.
		double iPerMilli = 0.0394;

		double widthInInches = iPerMilli * 210.0;
		double heightInInches = iPerMilli * 297.0;
		double marginInInches = iPerMilli * 15.0;

		double widthInPoints = widthInInches * 72.0;
		double heightInPoints = heightInInches * 72.0;
		double marginInPoints = marginInInches * 72.0;

		double availableWidth = widthInPoints - marginInPoints * 2;
		double availableHeight = heightInPoints - marginInPoints * 2;

		p.setImageableArea(marginInPoints, marginInPoints, availableWidth, availableHeight);

		pf.setPaper(p);

		Vector pages = fSet.getPages();
		for (int i = 0; i < pages.size(); i++) {
			Page pg = (Page) pages.elementAt(i);
			bk.append(pg, pf);
		}

		// Prints only if the user confirms the dialog. A print error is logged and not rethrown.
		if (printJob.printDialog()) {
			try {
				printJob.print();
			} catch (Exception ex) {
				Log.err(ex);
			}
		}
	}

	public void setPrintSubtotalsOnly(boolean b) {
		fPrintSubtotalsOnly = b;
	}
}
