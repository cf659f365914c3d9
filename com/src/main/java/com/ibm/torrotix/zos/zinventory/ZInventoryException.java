package com.ibm.torrotix.zos.zinventory;

/**
 * Unchecked exception for zInventory processing.
 *
 */
public class ZInventoryException extends RuntimeException {

    /**
     * Unchecked, so callers do not have to declare it.
     */
    public ZInventoryException(String msg) {
        super(msg);
    }
}
