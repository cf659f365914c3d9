// Stand-in for the z/OS format-1 data set control block of the com.ibm.jzos classes.
package com.ibm.jzos;

import java.util.Properties;

public class Format1DSCB extends DSCB {

    private final int dsorg;
    private final int recfm;

    /**
     * Unlike a real DSCB, any DSORG but PO reads as PS here.
     */
    Format1DSCB(Properties attrs) {
        dsorg = "PO".equals(attrs.getProperty("DSORG")) ? 0x0200 : 0x4000;
        String format = attrs.getProperty("RECFM", "FB");
        int bits = 0;
        bits |= format.startsWith("F") ? 0x80 : 0;
        bits |= format.startsWith("V") ? 0x40 : 0;
        bits |= format.startsWith("U") ? 0xC0 : 0;
        bits |= format.contains("B") ? 0x10 : 0;
        bits |= format.endsWith("S") ? 0x08 : 0;
        recfm = bits;
    }

    public int getDS1DSORG() {
        return dsorg;
    }

    public int getDS1RECFM() {
        return recfm;
    }
}
