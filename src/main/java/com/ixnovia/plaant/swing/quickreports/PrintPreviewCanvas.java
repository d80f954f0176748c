package com.ixnovia.plaant.swing.quickreports;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * This is JComponent responsible for displaying of current selected page in
 * print preview. It is also responsible, together with Page class, for drawing
 * the page contents.
 */
public class PrintPreviewCanvas extends JComponent
{

    public static final int koPreviewPageMargin = 16;

    /**
     * Holds Page objects and stays null until setPages is called.
     */
    Vector fPages;

    int fCurPage;

    double fZoom;

    public PrintPreviewCanvas()
    {
        fCurPage = 0;
        fZoom = 1.0;
    }

    /**
     * Set print pages to internal representation.
     * We will paint these pages on request
     * @param pages List of pages to print
     */
    public void setPages(Vector pages) {
        fPages = pages;
    }

    public Vector getPages()
    {
        return fPages;
    }

    /**
     * Set current page for painting. This method is used by paging actions (some object acted
     * on page up/down buttons).
     * Range is checked here and don't need to be checked by preview Page Up/Down actions.
     * @param n Page number to print.
     */
    public void setCurrentPageIdx(int n) {
        // Without pages the request is ignored. Otherwise the index is clamped. For example, -3
        // becomes 0, and 10 with four pages becomes 3.
        if (fPages==null) return;
        if (n<0) fCurPage=0;
        else if (n>=fPages.size()) {
            fCurPage = fPages.size() - 1;
        }
        else fCurPage = n;
    }

    /**
     * Current displayed page number. It is zero based, ie. Internaly displayed +1
     */
    public int getCurrentPageIdx() {
        return fCurPage;
    }

    /**
     * Get number of pages ie. Loaded by print engine to print preview
     */
    public int getPagesCount()
    {
        if (fPages==null) return 0;
        else return fPages.size();
    }
    /**
     * Get page, current frame number.
     */
    public Page getCurrentPage() {
        if (fPages==null || fPages.isEmpty()) return null;
        else {
            // The current index is assumed to be within the vector.
            return (Page)fPages.elementAt(fCurPage);
        }
    }

    /**
     * Zoom is kept within 0.1 and 8.0. It is only stored here, and paintComponent draws unscaled.
     */
    public void setZoomFactor(double factor)
    {
        if (factor< 0.1) fZoom = 0.1;
        else if (factor > 8.0 ) fZoom=8.0;
        else fZoom = factor;
    }

    public double getZoomFactor()
    {
        return fZoom;
    }

    public void paintComponent(Graphics g)
    {
        final Color oldCol = g.getColor();
        // paint shade
        g.setColor(Color.lightGray);
        // An oversized fill, so the shade covers any area the scroll pane can expose.
        g.fillRect(0, 0, 30000, 30000);

        if (fPages != null && !fPages.isEmpty())
        {
            Page pg = getCurrentPage();
            final int width = pg.getPageSize().width;
            final int height = pg.getPageSize().height;
            g.setColor(Color.white);
            g.fillRect(koPreviewPageMargin, koPreviewPageMargin, width, height);
            g.setColor(oldCol);
            // The frame sits one pixel outside the white page. The gray lines one pixel beyond the
            // right and bottom edges give a shadow.
            g.drawRect(koPreviewPageMargin - 1, koPreviewPageMargin - 1, width + 1,
                    height + 1);
            g.setColor(Color.gray);
            g.drawLine(koPreviewPageMargin + width + 1, koPreviewPageMargin,
                    koPreviewPageMargin + width + 1, koPreviewPageMargin + height + 1);
            g.drawLine(koPreviewPageMargin, koPreviewPageMargin + height + 1,
                    koPreviewPageMargin + width + 1, koPreviewPageMargin + height + 1);
            g.setColor(oldCol);
            // Page.paint then draws with its origin at the page's top-left corner.
            g.translate(koPreviewPageMargin, koPreviewPageMargin);
            pg.paint(g);
        }
        g.setColor(oldCol);
    }

    /**
     * The page size plus a margin on each side. For example, a 600×800 page gives 632×832. Without
     * a page the size is 0×0.
     */
    public Dimension getMaximumSize()
    {
        Page pg = getCurrentPage();
        if (pg != null)
            return new Dimension(pg.getPageSize().width + 2 * koPreviewPageMargin, pg
                    .getPageSize().height + 2 * koPreviewPageMargin);
        else
            return new Dimension(0, 0);
    }

    /**
     * Minimum, maximum and preferred sizes are equal, so the scroll pane sees exactly the page
     * plus margins.
     */
    public Dimension getMinimumSize()
    {
        return getMaximumSize();
    }

    /**
     * Gets un-zoomed size of the current page including margins.
     *
     * @return current page size with margins
     */
    public Dimension getPreferredSize()
    {
        return getMaximumSize();
    }

}
