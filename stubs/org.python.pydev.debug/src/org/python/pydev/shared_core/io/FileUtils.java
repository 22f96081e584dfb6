/* Stand-in for PyDev's file helpers: only what the test debugger calls. */
package org.python.pydev.shared_core.io;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    public static String getFileAbsolutePath(File file) {
        return file.getAbsolutePath();
    }
}
