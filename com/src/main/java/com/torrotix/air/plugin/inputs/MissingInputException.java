/*
 * Unchecked exception thrown by checkIfEmpty when a required input is empty.
 */
package com.torrotix.air.plugin.inputs;

/**
 * Missing Input Exception.
 *
 */
public class MissingInputException extends RuntimeException {
    public MissingInputException(final String s) {
        super(s);
    }
}
