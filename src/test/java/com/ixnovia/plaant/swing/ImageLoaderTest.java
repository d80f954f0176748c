/*
 * Checks that ImageLoader reads an image in full even when its resource stream reports only one
 * byte available. It does this by loading a second copy of ImageLoader through a class loader
 * whose resource streams always report one available byte. It then compares the length of desk.gif
 * read through that copy with the length read through the normally loaded class.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.repository.util.RepositoryUtils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ImageLoaderTest {

    /**
     * An image is read whole from a stream that reports one byte available, as an
     * InflaterInputStream of a compressed jar entry does.
     */
    @Test
    public void imageIsReadWholeFromAStreamThatReportsOneByteAvailable() throws Exception {
        final ClassLoader parent = ImageLoaderTest.class.getClassLoader();
        final String name = ImageLoader.class.getName();
        ClassLoader compressed = new ClassLoader(parent) {
            protected Class loadClass(String n, boolean resolve) throws ClassNotFoundException {
                // Only ImageLoader is defined by this loader; every other class comes from the
                // parent, so the copy shares the parent's versions of the classes it uses.
                if (!n.equals(name)) {
                    return super.loadClass(n, resolve);
                }
                try {
                    // The class bytes come straight from the parent, so the loaded copy is the
                    // same code under a different defining loader.
                    byte[] code = RepositoryUtils.readBytes(parent.getResourceAsStream(n.replace('.', '/') + ".class"));
                    return defineClass(n, code, 0, code.length);
                } catch (IOException ex) {
                    throw new ClassNotFoundException(n, ex);
                }
            }

            public InputStream getResourceAsStream(String n) {
                return new FilterInputStream(parent.getResourceAsStream(n)) {
                    public int available() {
                        return 1;
                    }
                };
            }
        };
        // Reflection is needed because this copy is a different Class from the ImageLoader
        // compiled into the test; getRaw is invoked with a null receiver as a static method.
        byte[] raw = (byte[]) compressed.loadClass(name).getMethod("getRaw", new Class[] {String.class})
                .invoke(null, new Object[] {"desk.gif"});
        assertEquals(ImageLoader.getRaw("desk.gif").length, raw.length);
    }
}
