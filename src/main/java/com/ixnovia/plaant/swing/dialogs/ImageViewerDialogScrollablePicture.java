package com.ixnovia.plaant.swing.dialogs;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * The picture of the image viewer: a label with the image which scrolls by at most the given
 * number of pixels per unit, and by a visible area less one unit per block.
 */
public class ImageViewerDialogScrollablePicture extends JLabel implements Scrollable {
    private int maxUnitIncrement;

    public ImageViewerDialogScrollablePicture(ImageIcon image, int maxUnitIncrement) {
        super(image);
        this.maxUnitIncrement = maxUnitIncrement;
        setAutoscrolls(true);
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * Scrolls to the next multiple of maxUnitIncrement, e.g. from 7 by 1 unit of 5 to 10.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        int position = (orientation == SwingConstants.HORIZONTAL) ? visibleRect.x : visibleRect.y;
        if (direction < 0) {
            int newPosition = position - (position / maxUnitIncrement) * maxUnitIncrement;
            return (newPosition == 0) ? maxUnitIncrement : newPosition;
        } else {
            return ((position / maxUnitIncrement) + 1) * maxUnitIncrement - position;
        }
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        if (orientation == SwingConstants.HORIZONTAL) {
            return visibleRect.width - maxUnitIncrement;
        } else {
            return visibleRect.height - maxUnitIncrement;
        }
    }

    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
