/*
 * Allocates the target dataset of each added dataset container in the manifest when that dataset
 * doesn't exist yet, building its attributes from the container's customer properties. Record
 * organization, length, format and block size come from SYS.id.* properties, and space comes from
 * the size of the container's files under componentVersionWorkingDir. Sequential containers get
 * zero directory blocks and an empty dataset type. Partitioned ones get blocks from their member
 * count and a PDS or LIBRARY type from SYS.id.LIBTYPE. Existence is checked for each container
 * just before its allocation, and the first failure stops the stream as a RuntimeException.
 */
package com.ibm.team.enterprise.deployment.toolkit.manifest;

import com.ibm.jzos.ZFileException;
import com.ibm.torrotix.zos.common.util.FileHelper;
import com.ibm.torrotix.zos.dataset.alloc.AllocGenericCommandBuilder;
import com.ibm.torrotix.zos.dataset.alloc.DatasetAllocator;
import com.ibm.torrotix.zos.dataset.util.DatasetHelper;
import com.ibm.urbancode.zos.deploy.xml.utils.ManifestContainer;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.PackageManifest;

import java.io.File;
import java.util.Map;

public final class MissingTargetDatasetsCreator {

    private static final String SYS_ID_RECLN    = "SYS.id.RECLN";
    private static final String SYS_ID_RECFM    = "SYS.id.RECFM";
    private static final String SYS_ID_RECORG   = "SYS.id.RECORG";
    private static final String SYS_ID_BLKSZ    = "SYS.id.BLKSZ";
    private static final String SYS_ID_LIBTYPE  = "SYS.id.LIBTYPE";

    private static final String TRACKS          = "TRACKS";
    private static final String PDSE            = "PDSE";
    private static final String LIBRARY         = "LIBRARY";
    private static final String PDS             = "PDS";

    /**
     * These constants give the same sizing rule CpTempDatasetCreator uses for partitioned
     * temporary datasets.
     */
    private static final int BUFFER_TRACKS          = 10;
    private static final int BUFFER_DIR_BLOCKS      = 1;
    private static final int MEMBERS_PER_DIR_BLOCK  = 6;

    private MissingTargetDatasetsCreator() {
        // avoid explicit object creation
    }

    public static void create(PackageManifest packageManifest, String componentVersionWorkingDir) {
        packageManifest.getAddedContainers()
                            .filter(ManifestContainer::isDataset)
                            .filter(MissingTargetDatasetsCreator::isTargetDatasetNotExist)
                            .map(container -> getDatasetAllocator(container, componentVersionWorkingDir))
                            .forEach(MissingTargetDatasetsCreator::allocateDataset);
    }

    private static boolean isTargetDatasetNotExist(ManifestContainer container) {
        try {
            // The ZFileException is wrapped as unchecked so it can be thrown from inside the
            // filter.
            return DatasetHelper.isDatasetNotExist(container.getTargetContainerName());
        } catch (ZFileException e) {
            throw new RuntimeException(e);
        }
    }

    private static DatasetAllocator getDatasetAllocator(ManifestContainer container,
                                                        String componentVersionWorkingDir) {
        Map<String, String> containerProperties = container.getCustomerProperties();
        int directoryBlocks = getDirectoryBlocks(container, componentVersionWorkingDir);
        String dsnType = getDsnType(container);
        String spaceInTracks = getSpaceInTracks(container, componentVersionWorkingDir);

        // Each builder call receives the raw property string, or null when the map has no entry
        // for that key.
        return new AllocGenericCommandBuilder(container.getTargetContainerName())
                                .withDsOrg(containerProperties.get(SYS_ID_RECORG))
                                .withRecordLength(containerProperties.get(SYS_ID_RECLN))
                                .withBlockSize(containerProperties.get(SYS_ID_BLKSZ))
                                .withSpace(spaceInTracks, spaceInTracks)
                                .withSpaceUnit(TRACKS, containerProperties.get(SYS_ID_RECLN))
                                .withRecordFormat(containerProperties.get(SYS_ID_RECFM))
                                .withDatasetType(dsnType)
                                .withDirectoryBlocks(String.valueOf(directoryBlocks))
                                .build();
    }

    private static int getDirectoryBlocks(ManifestContainer container, String componentVersionWorkingDir) {
        if (container.isSequential()) {
            // Sequential datasets have no directory, so no blocks are reserved.
            return 0;
        }

        String sourceContainer = container.getSourceContainerName();
        String containerDir = componentVersionWorkingDir
                                + File.separator
                                + sourceContainer;

        int totalMembers = FileHelper.getNumberOfFiles(containerDir);
        // Example: 7 files give 7/6 = 1, plus 1 = 2 directory blocks.
        return (totalMembers / MEMBERS_PER_DIR_BLOCK) + BUFFER_DIR_BLOCKS;
    }

    private static String getDsnType(ManifestContainer container) {
        if (container.isSequential()) {
            return "";
        }

        // Non-sequential containers need SYS.id.LIBTYPE; without it libraryType is null and trim
        // throws a NullPointerException.
        String libraryType = container.getCustomerProperties().get(SYS_ID_LIBTYPE);
        // The value is trimmed but compared case-sensitively, so " PDSE " gives LIBRARY while
        // "pdse" or any other value gives PDS.
        if (libraryType.trim().equals(PDSE)) {
            return LIBRARY;
        }
        return PDS;
    }

    private static String getSpaceInTracks(ManifestContainer container,
                                           String componentVersionWorkingDir) {
        String containerDirectory = componentVersionWorkingDir
                                        + File.separator
                                        + container.getSourceContainerName();
        // Example: 12 measured tracks become "22", which is then used for both space values.
        int spaceInTracks = FileHelper.getDirectorySizeInTracks(containerDirectory) + BUFFER_TRACKS;
        return String.valueOf(spaceInTracks);
    }

    private static void allocateDataset(DatasetAllocator datasetAllocator) {
        try {
            datasetAllocator.allocate();
        } catch (ZFileException e) {
            throw new RuntimeException(e);
        }
    }
}
