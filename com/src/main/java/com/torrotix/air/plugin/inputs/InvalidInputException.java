/*
 * Unchecked exception for an input that is present but holds a value the rules reject.
 */
package com.torrotix.air.plugin.inputs;

/**
 * Invalid Input Exception
 *
 */
public class InvalidInputException extends RuntimeException {
    public InvalidInputException(final String s) {
        super(s);
    }
}
