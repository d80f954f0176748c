/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, the JPEG codec that left the JDK: its encoder
 * writes through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public final class JPEGCodec {

    private JPEGCodec() {
    }

    public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
        return new JPEGImageEncoder() {
            public void encode(BufferedImage image) throws IOException {
                if (!ImageIO.write(image, "jpeg", out)) {
                    throw new IOException("no JPEG writer");
                }
            }
        };
    }
}
