// Stand-in for the z/OS service return-code exception of the com.ibm.jzos classes.
package com.ibm.jzos;

public class RcException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    private final int rc;

    public RcException(String message, int rc) {
        super(message + " (rc=" + rc + ")");
        this.rc = rc;
    }

    public int getRc() {
        return rc;
    }
}
