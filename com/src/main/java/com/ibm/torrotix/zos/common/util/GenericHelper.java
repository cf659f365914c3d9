/*
 * Holds a static check that treats null, empty and whitespace-only strings alike; its constructor
 * throws to stop instantiation.
 */
package com.ibm.torrotix.zos.common.util;

public class GenericHelper {
    private GenericHelper() {
        throw new IllegalStateException("Utility class, has only static methods");
    }

    public static boolean isNullOrEmpty(String arg) {
        return arg == null || arg.trim().isEmpty();
    }
}
