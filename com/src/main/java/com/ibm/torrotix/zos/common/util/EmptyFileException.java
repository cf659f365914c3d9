/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.ibm.torrotix.zos.common.util;

public class EmptyFileException extends RuntimeException {
    public EmptyFileException(final String message) {
        super(message);
    }
}
