package com.ibm.team.enterprise.deployment.dataset.record;

/**
 * Interface for all dataset records with each implementation controlling serialization to dataset
 *
 */
public interface DatasetRecord {

    /**
     * Formatted record for output stream
     */
    String getRecord();
}
