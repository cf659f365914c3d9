package com.ibm.team.enterprise.deployment.dataset.record;

/**
 * List of dataset types that are stored in dataset records
 */
public enum DatasetType {
    /**
     * The constant name is written into each deployment record as its first field.
     */
    SEQ,
    PDS
}
