// Stand-in for the z/OS utilities of the com.ibm.jzos classes.
package com.ibm.jzos;

import java.nio.charset.Charset;
import java.util.Locale;

public final class ZUtil {

    private ZUtil() {
    }

    public static String getDefaultPlatformEncoding() {
        return Charset.defaultCharset().name();
    }

    public static String getCurrentUser() {
        // The name comes from user.name here, not from the z/OS user ID JZOS returns.
        return System.getProperty("user.name").toUpperCase(Locale.ROOT);
    }

    /** No system symbols are defined on this machine: a name holding one cannot be resolved. */
    public static String substituteSystemSymbols(String text, boolean warn) {
        if (text.indexOf('&') >= 0) {
            throw new RcException("Symbol not resolved in " + text, 4);
        }
        return text;
    }
}
