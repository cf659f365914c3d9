/*
 * Unchecked exception carrying a message that describes a job failure.
 */
package com.torrotix.air.plugin.command.jcl;

public class JobFailureException extends RuntimeException {

    public JobFailureException(String message) {
        super(message);
    }
}
