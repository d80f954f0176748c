package com.ixnovia.plaant.sync.binary;

import com.ixnovia.plaant.sync.BinaryValue;

import java.awt.Image;

/** Interface for binary values containing an image */
public interface ImageBinaryValue extends BinaryValue {
    /** Returns the image or null if not an image */
    public Image getImage();

    /** Returns the image depth in bits per pixel. */
    public int getImageDepth();

    /** Returns the image height */
    public int getImageHeight();

    /** Returns the image width */
    public int getImageWidth();

    /** Returns a small thumbnail version of the image or null if none exists. */
    public byte[] getThumbnail();

    /** Returns a medium thumbnail version of the image or null if none exists. */
    public byte[] getMediumThumbnail();
}
