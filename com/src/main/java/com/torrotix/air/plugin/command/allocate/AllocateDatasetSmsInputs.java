/*
 * Holds the dataset name, the delete flag and three SMS class names read from plugin properties,
 * for AllocateDatasetSms to use after validate passes.
 */
package com.torrotix.air.plugin.command.allocate;

import com.ibm.torrotix.zos.dataset.util.DatasetHelper;
import com.torrotix.air.plugin.inputs.InputsValidator;
import com.torrotix.air.plugin.inputs.InvalidInputException;

import java.util.Properties;

public class AllocateDatasetSmsInputs {
    public static final String DATASET_NAME = "datasetName";
    public static final String DELETE_DATASET = "deleteDataset";
    public static final String MANAGEMENT_CLASS = "managementClass";
    public static final String STORAGE_CLASS = "storageClass";
    public static final String DATA_CLASS = "dataClass";
    private final String datasetName;
    private final boolean isDeleteDatasetEnabled;
    private final String managementClass;
    private final String storageClass;
    private final String dataClass;

    /**
     * The name is read from the key datasetName, which is spelled differently from the generic
     * allocation's dataSetName. The class values are trimmed, so a missing class property throws
     * NullPointerException and a whitespace-only one counts as empty.
     */
    public AllocateDatasetSmsInputs(Properties inputProperties) {
        this.datasetName = DatasetHelper.determineFullyQualifiedDsn(inputProperties.getProperty(DATASET_NAME));
        // Boolean.parseBoolean yields false for a missing value or for anything other than true in
        // any letter case.
        this.isDeleteDatasetEnabled = Boolean.parseBoolean(inputProperties.getProperty(DELETE_DATASET));
        this.managementClass = inputProperties.getProperty(MANAGEMENT_CLASS).trim();
        this.storageClass = inputProperties.getProperty(STORAGE_CLASS).trim();
        this.dataClass = inputProperties.getProperty(DATA_CLASS).trim();
    }

    public void validate() {
        InputsValidator.checkIfEmpty(this.datasetName, "Dataset Name");

        // Example: all three blank throws InvalidInputException, while a storage class alone is
        // enough.
        if (this.managementClass.isEmpty() && this.storageClass.isEmpty() && this.dataClass.isEmpty()) {
            throw new InvalidInputException("At least one class needs to be specified.");
        }
    }

    public String getDatasetName() {
        return this.datasetName;
    }

    public boolean isDeleteDatasetEnabled() {
        return this.isDeleteDatasetEnabled;
    }

    public String getManagementClass() {
        return this.managementClass;
    }

    public String getStorageClass() {
        return this.storageClass;
    }

    public String getDataClass() {
        return this.dataClass;
    }
}
