// Stand-in for the z/OS format-8 (extended address volume) data set control block of the com.ibm.jzos
// classes; the stand-in catalog answers with format-1 blocks only.
package com.ibm.jzos;

public class Format8DSCB extends DSCB {

    /**
     * These are fixed zeros, where JZOS returns the block's fields.
     */
    public int getDS1DSORG() {
        return 0;
    }

    public int getDS1RECFM() {
        return 0;
    }
}
