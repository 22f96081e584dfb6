/* Stand-in for PyDev's string helpers: only what the test debugger calls. */
package org.python.pydev.shared_core.string;

public final class StringUtils {

    private StringUtils() {
    }

    /** Replaces every occurrence of a literal text. */
    public static String replaceAll(String string, String replace, String with) {
        return string.replace(replace, with);
    }
}
