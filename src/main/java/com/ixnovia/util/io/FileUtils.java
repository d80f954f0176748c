package com.ixnovia.util.io;

import java.io.File;
import java.io.IOException;

/**
 * File system helpers.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Creates a new, empty directory of its own in the system temporary directory; it is removed
     * when the virtual machine exits, if empty by then.
     */
    public static File createTmpDir() {
        try {
            File file = File.createTempFile("ixtmp", ".dir");
            if (!file.delete() || !file.mkdir()) {
                throw new IOException("cannot create directory " + file);
            }
            file.deleteOnExit();
            return file;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
