/*
 * Holds three integer exit-code constants whose names mirror their values.
 */
package com.ibm.torrotix.zos.common.util;

public final class ExitCodes {
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_8 = 8;

    private ExitCodes() {
        
    }
}
