package com.torrotix.air.plugin.command.replacetoken;

/**
 * DatasetTruncateException exception class used in the plugin.
 *
 */
public class DatasetTruncateException extends RuntimeException {

    /**
     * Instantiates a new DatasetTruncateException exception with a given message
     * @param message
     */
    public DatasetTruncateException(String message) {
        // Unchecked, so it can be thrown from the write-back loop and still reach the known-error
        // catch in execute, which prints only its message.
        super(message);
    }

}
