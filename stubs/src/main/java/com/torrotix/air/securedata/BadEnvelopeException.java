// Stand-in for the plug-in SDK's secure-data exception: an encrypted blob whose envelope is damaged.
package com.torrotix.air.securedata;

public class BadEnvelopeException extends Exception {

    private static final long serialVersionUID = 1L;

    public BadEnvelopeException(String message) {
        super(message);
    }
}
