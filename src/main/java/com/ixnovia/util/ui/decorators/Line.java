/*
 * Draws a horizontal bar of a fixed colour across the full width of the component. The constructor
 * fixes the component's height from the thickness, and paintComponent fills a band of that
 * thickness centred vertically.
 */
package com.ixnovia.util.ui.decorators;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A horizontal separator line of a given colour and thickness, centred in the component's height.
 */
public class Line extends JComponent {

    private final Color color;
    private final double thickness;

    public Line(Color color, double thickness) {
        this.color = color;
        this.thickness = thickness;
        // Rounding up keeps a fractional thickness inside the box: 1.5 gives a 2-pixel height. The
        // maximum width lets layouts stretch the line while its height stays fixed.
        int h = (int) Math.ceil(thickness);
        setPreferredSize(new Dimension(1, h));
        setMinimumSize(new Dimension(1, h));
        setMaximumSize(new Dimension(Integer.MAX_VALUE, h));
    }

    protected void paintComponent(Graphics g) {
        // Painting rounds to the nearest pixel instead, so a thickness of 0.4 gives 0, which is
        // raised to 1 so a line always shows. With a height of 5 and h of 2, y is (5 - 2) / 2 = 1.
        int h = (int) Math.round(thickness);
        if (h < 1) {
            h = 1;
        }
        int y = (getHeight() - h) / 2;
        g.setColor(color);
        g.fillRect(0, y, getWidth(), h);
    }
}
