/*
 * Allocates an SMS-managed dataset. It reads and validates AllocateDatasetSmsInputs, optionally
 * deletes an existing dataset of that name, then builds an allocator from the management, storage
 * and data classes and runs it. The allocated name goes to standard out and to the DatasetName
 * output property, with result 0. Runtime failures print their message and ZFileException prints a
 * stack trace, and both return 1.
 */
package com.torrotix.air.plugin.command.allocate;

import com.ibm.jzos.ZFileException;
import com.ibm.torrotix.zos.dataset.alloc.AllocSmsCommandBuilder;
import com.ibm.torrotix.zos.dataset.alloc.DatasetAllocator;
import com.ibm.torrotix.zos.dataset.util.DatasetHelper;

import java.util.Properties;

public class AllocateDatasetSms {
    public static final String OUTPUT_PROPERTY_DATASET_NAME = "DatasetName";
    private final Properties inputProperties;
    private final Properties outputProperties;

    public AllocateDatasetSms(final Properties inputProperties, final Properties outputProperties) {
        this.inputProperties = inputProperties;
        this.outputProperties = outputProperties;
    }

    public int execute() {
        try {
            AllocateDatasetSmsInputs pluginInputs = new AllocateDatasetSmsInputs(this.inputProperties);
            pluginInputs.validate();

            if (pluginInputs.isDeleteDatasetEnabled()) {
                DatasetHelper.deleteDataset(pluginInputs.getDatasetName());
            }

            DatasetAllocator allocator = getAllocator(pluginInputs);
            String allocatedDataset = allocator.allocate();

            System.out.println(" [INFO] Dataset " + allocatedDataset + " is created.");
            outputProperties.put(OUTPUT_PROPERTY_DATASET_NAME, allocatedDataset);
            return 0;
        } catch (RuntimeException runtimeException) {
            System.out.println(" [Error] " + runtimeException.getMessage());
        } catch (ZFileException zFileException) {
            zFileException.printStackTrace();
        }

        return 1;
    }

    /**
     * Each class is passed even when blank; validate guarantees only that at least one of the
     * three is non-empty.
     */
    private DatasetAllocator getAllocator(AllocateDatasetSmsInputs pluginInputs) {
        return new AllocSmsCommandBuilder(pluginInputs.getDatasetName())
                .withManagementClass(pluginInputs.getManagementClass())
                .withStorageClass(pluginInputs.getStorageClass())
                .withDataClass(pluginInputs.getDataClass())
                .build();
    }
}
