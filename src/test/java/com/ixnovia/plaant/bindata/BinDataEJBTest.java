package com.ixnovia.plaant.bindata;

import com.ixnovia.plaant.desk.BinaryData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.activation.MimeType;
import javax.imageio.ImageIO;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

/**
 * Thumbnails of uploaded pictures, as update computes them before saving.
 */
public class BinDataEJBTest {

    @Test
    public void thinBannerGetsAThumbnail() throws Exception {
        // 300 x 2 scales to 128 x 0.85, which must still give a one pixel high thumbnail
        BufferedImage banner = new BufferedImage(300, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(banner, "png", png);
        BinaryData data = new BinaryData(new MimeType("image/png"), "banner.png", png.toByteArray());

        data = new BinDataEJB().processPicture(data);

        assertNotNull(data.getThumbnailNotLoad());
    }
}
