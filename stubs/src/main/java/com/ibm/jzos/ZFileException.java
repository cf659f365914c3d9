// Stand-in for the z/OS dataset I/O exception of the com.ibm.jzos classes.
package com.ibm.jzos;

import java.io.IOException;

public class ZFileException extends IOException {

    private static final long serialVersionUID = 1L;

    public ZFileException(String message) {
        super(message);
    }
}
