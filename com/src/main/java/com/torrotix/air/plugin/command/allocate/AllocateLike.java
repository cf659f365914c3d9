/*
 * Allocates a dataset modelled on an existing one. It validates AllocateLikeInputs, optionally
 * deletes the target first, then builds a like-allocation with optional volume and space
 * overrides. Success prints the name, stores it under DatasetName and returns 0. A runtime failure
 * prints its message and returns 1, while a ZFileException is wrapped in RuntimeException and
 * thrown to the caller instead.
 */
package com.torrotix.air.plugin.command.allocate;

import com.ibm.jzos.ZFileException;
import com.ibm.torrotix.zos.dataset.alloc.AllocLikeCommandBuilder;
import com.ibm.torrotix.zos.dataset.alloc.DatasetAllocator;
import com.ibm.torrotix.zos.dataset.util.DatasetHelper;

import java.util.Properties;

public class AllocateLike {
    public static final String OUTPUT_PROPERTY_DATASET_NAME = "DatasetName";
    /**
     * Compared with equals, so only the exact upper-case BLKS suppresses the space unit.
     */
    private static final String SPACE_UNIT_BLOCKS = "BLKS";
    private final Properties inputProperties;
    private final Properties outputProperties;

    public AllocateLike(final Properties inputProperties, final Properties outputProperties) {
        this.inputProperties = inputProperties;
        this.outputProperties = outputProperties;
    }

    public int execute()  {
        try {
            AllocateLikeInputs pluginInputs = new AllocateLikeInputs(this.inputProperties);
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
            return 1;
        } catch (ZFileException zFileException) {
            throw new RuntimeException(zFileException);
        }
    }

    private DatasetAllocator getAllocator(final AllocateLikeInputs pluginInputs) throws ZFileException {
        // A GDG name carrying a generation reference is replaced with the name
        // DatasetHelper.getGDGNameFromDataset derives from it before it is used as the model;
        // other names pass through unchanged.
        String likeDatasetName = DatasetHelper.isGDGDatasetWithReference(pluginInputs.getLikeDatasetName())
                ? DatasetHelper.getGDGNameFromDataset(pluginInputs.getLikeDatasetName())
                : pluginInputs.getLikeDatasetName();

        AllocLikeCommandBuilder commandBuilder = new AllocLikeCommandBuilder(pluginInputs.getDatasetName())
                .withLikeDataset(likeDatasetName)
                .withVolumeSerial(pluginInputs.getVolumeSerial());

        // Space is set only when both quantities are non-empty, and the unit only when space is
        // set and the unit is not BLKS. Example: primary 10 with an empty secondary adds neither;
        // 10 and 5 in BLKS adds space with no unit.
        if (containsPrimarySecondarySpaceQuantity(pluginInputs)) {
            commandBuilder = commandBuilder.withSpace(pluginInputs.getPrimaryQuantity(), pluginInputs.getSecondaryQuantity());
            if (isSpaceNotInBlocks(pluginInputs.getSpaceUnit())) {
                commandBuilder = commandBuilder.withSpaceUnit(pluginInputs.getSpaceUnit());
            }
        }

        return commandBuilder.build();
    }

    private boolean containsPrimarySecondarySpaceQuantity(final AllocateLikeInputs pluginInputs) {
        return !pluginInputs.getPrimaryQuantity().isEmpty() && !pluginInputs.getSecondaryQuantity().isEmpty();
    }

    private boolean isSpaceNotInBlocks(String spaceUnit) {
        return !spaceUnit.equals(SPACE_UNIT_BLOCKS);
    }
}
