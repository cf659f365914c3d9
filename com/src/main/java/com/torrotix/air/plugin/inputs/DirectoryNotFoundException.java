/*
 * Unchecked exception carrying only a message, so callers need no throws clause.
 */
package com.torrotix.air.plugin.inputs;

public class DirectoryNotFoundException extends RuntimeException {
    public DirectoryNotFoundException(String message) {
        super(message);
    }
}
