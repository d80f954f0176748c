/*
 * Lays out plain JPanels of fixed preferred size under HtmlLayout table markup and checks the
 * panel's preferred size and each child's bounds. It also checks that markup without a table tag,
 * or with a non-numeric row count, throws BadTableHtmlException.
 */
package com.ixnovia.plaant.swing.forms.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.Test;

public class HtmlLayoutTest {

    private static JPanel box(int w, int h) {
        JPanel p = new JPanel();
        p.setPreferredSize(new Dimension(w, h));
        return p;
    }

    /** The table FormRenderer.addFormItems builds for two rows of two fields. */
    @Test
    public void placesTwoByTwoFormByConstraints() {
        JPanel panel = new JPanel();
        panel.setLayout(new HtmlLayout("<table rows=2 cols=2  hgap=2 vgap=2>"
                + "<tr><td component=\"c1\"><td horz=RIGHT component=\"c2\">"
                + "<tr><td vert=TOP component=\"c3\"><td component=\"c4\">"));
        JPanel c1 = box(40, 20), c2 = box(10, 10), c3 = box(30, 5), c4 = box(50, 30);
        // The children are added in the reverse of their cell order, so their placement must come
        // from the constraint names.
        panel.add(c4, "c4");
        panel.add(c3, "c3");
        panel.add(c2, "c2");
        panel.add(c1, "c1");

        // Each column is as wide as its widest cell and each row as high as its highest: columns
        // max(40,30)=40 and max(10,50)=50 plus hgap 2 give 92, rows max(20,10)=20 and max(5,30)=30
        // plus vgap 2 give 52.
        assertEquals(new Dimension(40 + 2 + 50, 20 + 2 + 30), panel.getPreferredSize());
        panel.setSize(panel.getPreferredSize());
        panel.doLayout();

        assertEquals(new Rectangle(0, 0, 40, 20), c1.getBounds());
        // right aligned in the 50 wide second column, centred in the 20 high first row
        assertEquals(new Rectangle(42 + 40, 5, 10, 10), c2.getBounds());
        // vert=TOP puts c3 at the top of the 30-high second row, at y = 20 + 2.
        assertEquals(new Rectangle(0, 22, 30, 5), c3.getBounds());
        assertEquals(new Rectangle(42, 22, 50, 30), c4.getBounds());
    }

    @Test
    public void colspanAndMaxTakeTheSpareSpace() {
        JPanel panel = new JPanel();
        panel.setLayout(new HtmlLayout("<table rows=2 cols=2>"
                + "<tr><td component=a colspan=\"2\" horz=FIT><tr><td component=b><td component=c horz=MAX>"));
        JPanel a = box(10, 10), b = box(20, 10), c = box(20, 10);
        panel.add(a, "a");
        panel.add(b, "b");
        panel.add(c, "c");
        // The panel is given exactly the width to share: 100 wide, with two rows of 10.
        panel.setSize(100, 20);
        panel.doLayout();

        // a spans both columns and horz=FIT stretches it over the whole 100.
        assertEquals(new Rectangle(0, 0, 100, 10), a.getBounds());
        assertEquals(new Rectangle(0, 10, 20, 10), b.getBounds());
        // horz=MAX gives c's column the spare width: 100 minus b's 20 leaves 80.
        assertEquals(new Rectangle(20, 10, 80, 10), c.getBounds());
    }

    @Test
    public void badTableIsRejected() {
        try {
            new HtmlLayout("<tr><td component=a>");
            fail();
        } catch (BadTableHtmlException e) {
        }
        try {
            new HtmlLayout("<table rows=x>");
            fail();
        } catch (BadTableHtmlException e) {
        }
    }
}
