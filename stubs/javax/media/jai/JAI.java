/*
 * Stand-in for the Java Advanced Imaging library (javax.media.jai.JAI), which no registry serves.
 * Only the two operations the project calls are here: "stream" decodes image bytes and "encode"
 * writes an image in a format, both through javax.imageio (which reads TIFF since Java 9).
 */
package javax.media.jai;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public final class JAI {

    private JAI() {
    }

    /** The "stream" operation: decodes the image the stream holds. */
    public static RenderedOp create(String opName, Object source) {
        if (!"stream".equalsIgnoreCase(opName)) {
            throw new IllegalArgumentException("JAI: operation " + opName + " is not available");
        }
        try {
            RenderedImage image = ImageIO.read((InputStream) source);
            if (image == null) {
                throw new IllegalArgumentException("JAI: no image reader for the stream");
            }
            return new RenderedOp(image);
        } catch (IOException e) {
            throw new IllegalArgumentException("JAI: " + e.getMessage());
        }
    }

    /** The "encode" operation: writes the image to the stream in the given format. */
    public static RenderedOp create(String opName, Object source, Object stream, Object format, Object params) {
        if (!"encode".equalsIgnoreCase(opName)) {
            throw new IllegalArgumentException("JAI: operation " + opName + " is not available");
        }
        RenderedOp op = (RenderedOp) source;
        try {
            if (!ImageIO.write(op.getRendering(), String.valueOf(format), (OutputStream) stream)) {
                throw new IllegalArgumentException("JAI: no image writer for " + format);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("JAI: " + e.getMessage());
        }
        return op;
    }
}
