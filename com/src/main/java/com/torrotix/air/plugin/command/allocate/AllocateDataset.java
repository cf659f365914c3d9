/*
 * Allocates a dataset from generic space and format inputs. It builds and validates
 * AllocateDatasetInputs, optionally deletes an existing dataset of the same name, then assembles a
 * DatasetAllocator through AllocGenericCommandBuilder and runs it. On success it prints the
 * allocated name, stores it under DatasetName in the output properties and returns 0. A runtime
 * failure prints its message and a ZFileException prints a stack trace, and both return 1.
 */
package com.torrotix.air.plugin.command.allocate;

import com.ibm.jzos.ZFileException;
import com.ibm.torrotix.zos.dataset.alloc.AllocGenericCommandBuilder;
import com.ibm.torrotix.zos.dataset.alloc.DatasetAllocator;
import com.ibm.torrotix.zos.dataset.util.DatasetHelper;

import java.util.Properties;

public class AllocateDataset {
    public static final String OUTPUT_PROPERTY_DATASET_NAME = "DatasetName";
    private final Properties inputProperties;
    private final Properties outputProperties;

    public AllocateDataset(final Properties inputProperties, final Properties outputProperties) {
        this.inputProperties = inputProperties;
        this.outputProperties = outputProperties;
    }

    public int execute()  {
        try {
            AllocateDatasetInputs pluginInputs = new AllocateDatasetInputs(this.inputProperties);
            pluginInputs.validateInputs();

            // The delete runs before the allocator is built, so if it throws, allocation is
            // skipped and the catch blocks below decide the exit value.
            if (pluginInputs.isDeleteDatasetEnabled()) {
                DatasetHelper.deleteDataset(pluginInputs.getDatasetName());
            }

            DatasetAllocator allocator = getDatasetAllocator(pluginInputs);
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

    private DatasetAllocator getDatasetAllocator(AllocateDatasetInputs pluginInputs) {
        AllocGenericCommandBuilder commandBuilder = new AllocGenericCommandBuilder(pluginInputs.getDatasetName())
                .withVolumeSerial(pluginInputs.getVolumeSerial())
                .withSpace(pluginInputs.getPrimaryQuantity(), pluginInputs.getSecondaryQuantity())
                .withSpaceUnit(pluginInputs.getSpaceUnit(), pluginInputs.getRecordLength())
                .withBlockSize(pluginInputs.getBlockSize())
                .withAvgRec(pluginInputs.getAverageRECUnit())
                .withDirectoryBlocks(pluginInputs.getDirectoryBlocks())
                .withRecordFormat(pluginInputs.getRecordFormat())
                .withDatasetType(pluginInputs.getDataSetNameType());

        // Record length is left off only when the space unit is blocks and the record format is U;
        // any other combination, such as blocks with a format other than U, adds it. A null space
        // unit or record format throws NullPointerException here, which execute turns into exit
        // value 1.
        if (isSpaceUnitNotBlocks(pluginInputs.getSpaceUnit()) || isRecordFormatNotUndefined(pluginInputs.getRecordFormat())) {
            commandBuilder = commandBuilder.withRecordLength(pluginInputs.getRecordLength());
        }

        return commandBuilder.build();
    }

    private boolean isSpaceUnitNotBlocks(String spaceUnit) {
        return !spaceUnit.equals(DatasetHelper.SPACE_UNIT_BLOCKS);
    }

    private boolean isRecordFormatNotUndefined(String recordFormat) {
        return !recordFormat.equals(DatasetHelper.RECORD_FORMAT_U);
    }
}
