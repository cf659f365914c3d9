/*
 * Reads the inputs of an allocate-like step from a Properties object once, in the constructor,
 * into final fields, and checks them only when validate() is called, so callers must call
 * validate() before relying on the values. Both dataset names go through
 * DatasetHelper.determineFullyQualifiedDsn, and the volume serial and quantities are trimmed, but
 * the space unit is not.
 */
package com.torrotix.air.plugin.command.allocate;

import com.ibm.jzos.ZFileException;
import com.ibm.torrotix.zos.dataset.util.DatasetHelper;
import com.ibm.torrotix.zos.dataset.util.DatasetNotExistException;
import com.torrotix.air.plugin.inputs.InputsValidator;

import java.util.Properties;

/**
 * Container for Allocate Like Step inputs.
 */
public class AllocateLikeInputs {
    
    public static final String DATASET_NAME = "datasetName";
    public static final String LIKE_DATASET_NAME = "likeDatasetName";
    public static final String DELETE_DATASET = "deleteDataset";
    public static final String VOLUME_SERIAL = "volumeSerial";
    public static final String SPACE_UNIT = "spaceUnit";
    public static final String PRIMARY_QUANTITY = "primaryQuantity";
    public static final String SECONDARY_QUANTITY = "secondaryQuantity";
    public static final String DEFAULT_VALUE = "---";
    
    private final String datasetName;
    private final String likeDatasetName;
    private final boolean isDeleteDatasetEnabled;
    private final String volumeSerial;
    private final String spaceUnit;
    private final String primaryQuantity;
    private final String secondaryQuantity;

    /**
     * The volume serial, space unit and both quantity properties must be present, because their
     * values are dereferenced with trim() or equals() and a missing key throws
     * NullPointerException.
     */
    public AllocateLikeInputs(Properties inputProperties) {
        datasetName = DatasetHelper.determineFullyQualifiedDsn(inputProperties.getProperty(DATASET_NAME));
        likeDatasetName = DatasetHelper.determineFullyQualifiedDsn(inputProperties.getProperty(LIKE_DATASET_NAME));
        // parseBoolean gives true only for "true" in any case, so a missing or misspelled flag
        // turns deletion off.
        isDeleteDatasetEnabled = Boolean.parseBoolean(inputProperties.getProperty(DELETE_DATASET));
        volumeSerial = inputProperties.getProperty(VOLUME_SERIAL).trim();
        String inputSpaceUnit = inputProperties.getProperty(SPACE_UNIT);
        // The placeholder "---" becomes an empty string, and any other value is kept exactly as
        // given.
        spaceUnit = inputSpaceUnit.equals(DEFAULT_VALUE) ? "" : inputSpaceUnit;
        primaryQuantity = inputProperties.getProperty(PRIMARY_QUANTITY).trim();
        secondaryQuantity = inputProperties.getProperty(SECONDARY_QUANTITY).trim();
    }
    
    public void validate() throws ZFileException {
        InputsValidator.checkIfEmpty(datasetName, "Dataset Name");
        InputsValidator.checkIfEmpty(likeDatasetName, "Like Dataset Name");
        // Only the model dataset must already exist; the name being allocated is checked for
        // emptiness alone.
        if (DatasetHelper.isDatasetNotExist(likeDatasetName)) {
            throw new DatasetNotExistException("Like Dataset " + likeDatasetName + " does not exist.");
        }
        // An empty quantity skips the positive-integer check and passes validation as an empty
        // string.
        if (!primaryQuantity.isEmpty()) {
            InputsValidator.checkForPositiveInteger(primaryQuantity, "Primary Quantity");
        }
        if (!secondaryQuantity.isEmpty()) {
            InputsValidator.checkForPositiveInteger(secondaryQuantity, "Secondary Quantity");
        }
    }

    public String getDatasetName() {
        return datasetName;
    }
    
    public String getLikeDatasetName() {
        return likeDatasetName;
    }
    
    public boolean isDeleteDatasetEnabled() {
        return isDeleteDatasetEnabled;
    }
    
    public String getVolumeSerial() {
        return volumeSerial;
    }
    
    public String getSpaceUnit() {
        return spaceUnit;
    }
    
    public String getPrimaryQuantity() {
        return primaryQuantity;
    }
    
    public String getSecondaryQuantity() {
        return secondaryQuantity;
    }
}
