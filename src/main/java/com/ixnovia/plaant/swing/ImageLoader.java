/*
 * Loads images as classpath resources through the class loader of a single private instance,
 * returning either a Swing ImageIcon or the raw bytes. get and getRaw resolve names under
 * IMAGE_PACKAGE, while getCustom takes a full resource path. All three read the whole stream with
 * RepositoryUtils.readBytes and turn failures into a RuntimeException.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;

public class ImageLoader {
    /**
     * Image names are appended straight after this prefix, so it needs its trailing slash. For
     * example, "open.gif" resolves to "com/ixnovia/plaant/images/open.gif" on the classpath.
     */
    public static final String IMAGE_PACKAGE = "com/ixnovia/plaant/images/";

    /**
     * Exists only to reach a class loader; the private constructor keeps it the sole instance.
     */
    protected static ImageLoader instance =
    new ImageLoader();

    private ImageLoader() {}

    public static ImageIcon get(String imgName) {
        try {
            InputStream is = instance.getClass().getClassLoader().getResourceAsStream(IMAGE_PACKAGE + imgName);
            // The IOException handler does not catch this, so callers get the "not found" message
            // directly.
            if (is == null)
                throw new RuntimeException("Image " + imgName + " not found");
            BufferedInputStream in = new BufferedInputStream(is);

            byte data[] = RepositoryUtils.readBytes(in);
            in.close();
            return new ImageIcon(data);
        }
        catch (IOException ex) {
            // Read errors are logged with their stack trace and rethrown unchecked, without the
            // cause attached.
            Log.err("Exception while getting image " + imgName + ":", ex);
            throw new RuntimeException("Unable to load image " + imgName);
        }
    }

    public static byte[] getRaw(String imgName) {
        try {
            InputStream is = instance.getClass().getClassLoader().getResourceAsStream(IMAGE_PACKAGE + imgName);
            if (is == null)
                throw new RuntimeException("Image " + imgName + " not found");
            BufferedInputStream in = new BufferedInputStream(is);

            byte data[] = RepositoryUtils.readBytes(in);
            in.close();
            return data;
        }
        catch (IOException ex) {
            Log.err("Exception while getting image " + imgName + ":", ex);
            throw new RuntimeException("Unable to load image " + imgName);
        }
    }

    public static ImageIcon getCustom(String fullImgName) {
        try {
            InputStream is = instance.getClass().getClassLoader().getResourceAsStream(fullImgName);
            if (is == null)
                throw new RuntimeException("Image " + fullImgName + " not found");
            BufferedInputStream in = new BufferedInputStream(is);
            byte data[] = RepositoryUtils.readBytes(in);
            in.close();
            return new ImageIcon(data);
        }
        catch (Exception ex) {
            Log.err("Exception while getting image " + fullImgName + ":", ex);
            throw new RuntimeException("Unable to load image " + fullImgName);
        }
    }
}
