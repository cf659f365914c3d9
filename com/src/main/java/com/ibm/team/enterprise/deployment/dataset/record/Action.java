package com.ibm.team.enterprise.deployment.dataset.record;

/**
 * List of actions that are stored in dataset records
 */
public enum Action {
    /**
     * The constant name is written into each deployment record as its action field.
     */
    UPDATE,
    DELETE
}
