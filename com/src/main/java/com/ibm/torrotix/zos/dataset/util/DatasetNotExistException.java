package com.ibm.torrotix.zos.dataset.util;

/**
 * Thrown when a requested dataset does not exist
 */
public class DatasetNotExistException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public DatasetNotExistException(String message) {
        super(message);
    }
}
