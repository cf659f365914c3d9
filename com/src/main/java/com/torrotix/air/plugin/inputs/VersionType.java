package com.torrotix.air.plugin.inputs;

/**
 * UDeploy Supported Inventory Version Types.
 *
 */
public final class VersionType {
    /**
     * Matched case-insensitively by the rollback inputs.
     */
    public static final String FULL = "FULL";
    public static final String INCREMENTAL = "INCREMENTAL";

    private VersionType() {

    }
}
