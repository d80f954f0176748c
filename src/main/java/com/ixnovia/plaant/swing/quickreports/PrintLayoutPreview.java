package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.plaant.metadata.Layout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Component drawing the layout options preview area.
 *
 */

public class PrintLayoutPreview extends JComponent
{

	/**
	 * Black-to-edge paper margin.
	 */
	private static final int koPaperBorder = 10;

	/**
	 * Used to determine correct maximal paper rectangle
	 */
	private static final float koPaperSizeRatio=1.4f;

	/**
	 * When null, only the blank paper with a placeholder word is drawn.
	 */
	Layout fLayout;

	/**
	 * Assign local copy of layout object.
	 */
	public void setPrintLayout(Layout lo) {
		fLayout = lo;
	}

	/**
	 *
	 * Layout preview renderer.
	 *
	 * @param g
	 *            Graphics object for output.
	 */
	public void paintComponent(Graphics g) {
		// Saved so the caller's colour is restored after drawing.
		final Color oldCol = g.getColor();
		// first of all, clear background (ie. draw paper)
		int paperWidth = getWidth() - 2 * koPaperBorder;
		// The paper keeps height = 1.4 × width, and the dimension that would overflow is shrunk.
		// For example, a 200×300 component gives 180×280, and since 180×1.4 = 252 fits, the height
		// becomes 252.
		int paperHeight = getHeight() - 2 * koPaperBorder;
		int paperTop = koPaperBorder;

		if ((int) (paperWidth * koPaperSizeRatio) > paperHeight) {
			paperWidth = (int) (paperHeight / koPaperSizeRatio);
		} else {
			paperHeight = (int) (paperWidth * koPaperSizeRatio);
		}

		// right-align paper on the canvas
		int paperLeft = getWidth() - paperWidth - koPaperBorder;

		g.setColor(java.awt.Color.white);
		g.fillRect(paperLeft, paperTop, paperWidth, paperHeight);
		g.setColor(java.awt.Color.black);
		g.drawRect(paperLeft, paperTop, paperWidth, paperHeight);

		if (fLayout == null) {
			g.setColor(java.awt.Color.gray);
			g.drawString("PREVIEW", paperLeft + 20, paperTop + 30);
			return;
		}

		// The print area is inset inside the paper by the same border as the paper is inset inside
		// the component.
		java.awt.Rectangle printArea = new Rectangle(paperLeft + koPaperBorder,
				paperTop + koPaperBorder, paperWidth - 2 * koPaperBorder,
				paperHeight - 2 * koPaperBorder);

		// Sizes below are given for an 800-unit-high print area and scaled by this ratio. A
		// 400-pixel area gives 0.5, so a 12-unit font becomes 6.
		double ratio = printArea.height / 800.0;

		// Header and titles take space from the top of printArea and the footer from the bottom.
		// The table must be drawn last so it fits what remains.
		if (fLayout.isPrintHeader())
			DrawHeader(g, ratio, printArea);

		if (fLayout.isPrintFooter())
			DrawFooter(g, ratio, printArea);

		if (fLayout.isPrintColumnTitles())
			DrawTitles(g, ratio, printArea);

		// draw table (two nested loops)
		DrawTable(g, ratio, printArea);
		g.setColor(oldCol);
	}

	/**
	 *
	 * Debug version, returns number of columns to draw.
	 *
	 * @return Returns number of columns for drawing.
	 */
	private int getColumnCount() {
		return 6;
	}

	/**
	 *
	 * Debug version of body drawing, draw set of 'Star itWorks'
	 *
	 * @param g
	 *            Graphics object where to draw.
	 * @param ratio
	 *            Zoom ratio
	 * @param printArea
	 *            Available space
	 */
	private void DrawTable(Graphics g, double ratio, Rectangle printArea) {
		// set font size for table
		int fontSz = (int) (12 * ratio);
		Font oldFont = g.getFont();
		g.setFont(new Font("serif", Font.PLAIN, fontSz));
		FontMetrics obFont = g.getFontMetrics();
		int rowHeight = obFont.getAscent() + obFont.getDescent()
				+ obFont.getLeading() + 1;

		int numCols;
		// Rows fill whatever height the header, titles and footer left.
		int numRows = printArea.height / rowHeight;

		numCols = getColumnCount();
		// Integer division, so leftover pixels stay unused at the right. For example, 100 / 6
		// gives 16, leaving 4.
		int colWidth = printArea.width / numCols;

		for (int r = 0; r < numRows; r++) {
			for (int c = 0; c < numCols; c++) {
				g.drawString("Star itWorks", printArea.x + c*colWidth + 2, printArea.y
						+ r * rowHeight + obFont.getAscent());
			}
			// Each row's divider is drawn at its top edge. The closing line below the last row is
			// drawn after the loop.
			if (fLayout.isPrintRowDividers() == true)
				g.drawLine(printArea.x, printArea.y + r * rowHeight, printArea.x + numCols
						* colWidth, printArea.y + r * rowHeight);
		}
		// finish drawing  row dividers whether drawed in cycle or not
		if (fLayout.isPrintRowDividers() == true)
			g.drawLine(printArea.x, printArea.y + numRows * rowHeight, printArea.x
					+ numCols * colWidth, printArea.y + numRows * rowHeight);

		// numCols + 1 lines, so both outer edges are included.
		if (fLayout.isPrintColumnDividers() == true)
			for (int c = 0; c <= numCols; c++) {
				g.drawLine(printArea.x + c * colWidth, printArea.y, printArea.x + c
						* colWidth, printArea.y + numRows * rowHeight);
			}

	}

	/*
	 * Standard headers and footers.
	 */
	private void DrawHeader(Graphics g, double ratio, Rectangle printArea) {
		// set font size for header

		final int koHeaderHeight = (int) (30 * ratio);

		int fontSz = (int) (12 * ratio);
		Font oldFont = g.getFont();
		g.setFont(new Font("serif", Font.PLAIN, fontSz));
		FontMetrics obFont = g.getFontMetrics();

		g.drawString("Hlavi\uFFFDka tiskov\uFFFD str\uFFFDnky", printArea.x, printArea.y
				+ koHeaderHeight - obFont.getDescent() - 1);

		g.drawLine(printArea.x, printArea.y + koHeaderHeight, printArea.x
				+ printArea.width, printArea.y + koHeaderHeight);

		g.setFont(oldFont);
		// Later sections start below the header line plus a 2-pixel gap.
		printArea.y += koHeaderHeight + 2;
		printArea.height -= koHeaderHeight + 2;

	}

	private void DrawTitles(Graphics g, double ratio, Rectangle printArea) {

		final int koHeaderHeight = (int) (20 * ratio);

		int fontSz = (int) (12 * ratio);
		Font oldFont = g.getFont();
		g.setFont(new Font("sansserif", Font.PLAIN, fontSz));
		FontMetrics obFont = g.getFontMetrics();

		int numCols = getColumnCount();
		int colWidth = printArea.width / numCols;

		g.drawRect(printArea.x, printArea.y, colWidth * numCols, koHeaderHeight);
		for (int c = 0; c < numCols; c++) {
			g.drawString("N\uFFFDzev", printArea.x + c*colWidth + 2, printArea.y
					+ obFont.getAscent() + 1);
			// Column 0 is skipped because drawRect already drew the left edge.
			if (c != 0)
				g.drawLine(printArea.x + c * colWidth, printArea.y, printArea.x + c
						* colWidth, printArea.y + koHeaderHeight - 1);
		}

		g.setFont(oldFont);
		printArea.y += koHeaderHeight + 1;
		printArea.height -= koHeaderHeight + 1;

	}

	private void DrawFooter(Graphics g, double ratio, Rectangle printArea) {
		// set font size for footer

		final int koFooterHeight = (int) (30 * ratio);

		int fontSz = (int) (12 * ratio);
		Font oldFont = g.getFont();
		g.setFont(new Font("serif", Font.PLAIN, fontSz));
		FontMetrics obFont = g.getFontMetrics();

		g.drawString("Toto je pati\uFFFDka str\uFFFDnky", printArea.x, printArea.y
				+ printArea.height - koFooterHeight + obFont.getAscent() + 1);

		g.drawLine(printArea.x, printArea.y + printArea.height - koFooterHeight,
				printArea.x + printArea.width, printArea.y + printArea.height
						- koFooterHeight);

		g.setFont(oldFont);
		// The footer sits at the bottom, so only the height shrinks and y stays.
		printArea.height -= koFooterHeight + 2;

	}

	/**
	 * The same Dimension instance is returned on every call.
	 */
	private static final java.awt.Dimension prefsize = new Dimension(50, 80);

	/**
	 * Returns preffered preview area size.
	 *
	 */
	public Dimension getPreferredSize() {
		return prefsize;
	}

}
