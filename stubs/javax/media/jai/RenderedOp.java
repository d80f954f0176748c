/*
 * Stand-in for javax.media.jai.RenderedOp of the Java Advanced Imaging library (not served by any
 * registry): the result of a JAI operation, holding the decoded image.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

public class RenderedOp {

    private final RenderedImage image;

    RenderedOp(RenderedImage image) {
        this.image = image;
    }

    /** The image as one that javax.imageio can write: JPEG takes no alpha channel. */
    public RenderedImage getRendering() {
        if (image instanceof BufferedImage && ((BufferedImage) image).getColorModel().hasAlpha()) {
            BufferedImage src = (BufferedImage) image;
            BufferedImage rgb = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
            rgb.createGraphics().drawImage(src, 0, 0, null);
            return rgb;
        }
        return image;
    }
}
