/*
 * Unchecked exception carrying only a message, so methods throwing it need no throws clause.
 */
package com.ibm.torrotix.zos.dataset.util;

public class DatasetLreclException extends RuntimeException {
    public DatasetLreclException(String message) {
        super(message);
    }
}
