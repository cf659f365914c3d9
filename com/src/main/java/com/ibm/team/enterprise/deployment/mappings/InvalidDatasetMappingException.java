package com.ibm.team.enterprise.deployment.mappings;

/**
 * Unchecked error raised when a dataset mapping line cannot be parsed.
 */
public class InvalidDatasetMappingException extends RuntimeException {

    public InvalidDatasetMappingException(String message) {
        super(message);
    }

}
