/*
 * Holds shared string prefixes for dataset references, and its private constructor blocks
 * instantiation.
 */
package com.ibm.torrotix.zos.dataset.util;

public final class DatasetConstants {

    public static final String SLASH_SLASH_PREFIX = "//";
    public static final String DD_PREFIX = "DD:";

    private DatasetConstants() {
    }

}
