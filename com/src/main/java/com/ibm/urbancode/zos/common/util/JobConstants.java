/*
 * Holds one public string constant, a banner of equals signs followed by Submitting.
 */
package com.ibm.urbancode.zos.common.util;

public class JobConstants {
    public static final String SUBMITTING_STRING = "=================================== Submitting";
}
