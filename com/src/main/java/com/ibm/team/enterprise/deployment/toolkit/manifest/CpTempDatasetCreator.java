/*
 * Allocates a temporary dataset for each added dataset container in the manifest, using the name
 * sourceTempDsnMap gives it and modelling it on the container's target dataset. Partitioned
 * containers also get directory blocks and space sized from the container's files under
 * componentVersionWorkingDir, while other containers take only the target's attributes. The static
 * create builds a short-lived instance holding the three inputs and makes one pass over the
 * containers. The first allocation failure ends the pass as a RuntimeException, and any datasets
 * allocated before it remain.
 */
package com.ibm.team.enterprise.deployment.toolkit.manifest;

import com.ibm.jzos.ZFileException;
import com.ibm.torrotix.zos.common.util.FileHelper;
import com.ibm.torrotix.zos.dataset.alloc.AllocLikeCommandBuilder;
import com.ibm.torrotix.zos.dataset.alloc.DatasetAllocator;
import com.ibm.urbancode.zos.deploy.xml.utils.ManifestContainer;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.PackageManifest;

import java.io.File;
import java.util.Map;

public final class CpTempDatasetCreator {

    /**
     * These extra tracks are added on top of the measured size of the container's files.
     */
    private static final int BUFFER_TRACKS              = 10;

    private static final String SYS_ID_BLKSZ            = "SYS.id.BLKSZ";
    private static final int BUFFER_DIR_BLOCKS          = 1;
    private static final int MEMBERS_PER_DIR_BLOCK      = 6;

    private final PackageManifest packageManifest;
    private final String componentVersionWorkingDir;
    private final Map<String, String> sourceTempDsnMap;

    private CpTempDatasetCreator(PackageManifest packageManifest,
                                 String componentVersionWorkingDir,
                                 Map<String, String> sourceTempDsnMap) {
        this.packageManifest = packageManifest;
        this.componentVersionWorkingDir = componentVersionWorkingDir;
        this.sourceTempDsnMap = sourceTempDsnMap;
    }

    public static void create(PackageManifest packageManifest,
                              String componentVersionWorkingDir,
                              Map<String, String> sourceTempDsnMap) {
        CpTempDatasetCreator cpTempDatasetCreator =
                new CpTempDatasetCreator(packageManifest, componentVersionWorkingDir, sourceTempDsnMap);

        cpTempDatasetCreator.createDatasets();
    }

    private void createDatasets() {
        packageManifest.getAddedContainers()
                            .filter(ManifestContainer::isDataset)
                            .map(this::getTempDatasetAllocator)
                            .forEach(this::allocateTempDataset);
    }

    private DatasetAllocator getTempDatasetAllocator(ManifestContainer container) {
        // The lookup uses the source container name, which is the same key CpCommand uses to pick
        // the cp target.
        String tempDataset = sourceTempDsnMap.get(container.getSourceContainerName());

        if (container.isPds()) {
            return getDatasetAllocatorForPds(container, tempDataset);
        }

        return getDatasetAllocatorForSequential(container, tempDataset);
    }

    private DatasetAllocator getDatasetAllocatorForPds(ManifestContainer container, String tempDataset) {
        String directoryBlocks  = String.valueOf(getDirectoryBlocks(container));
        String spaceInTracks    = getSpaceInTracks(container);

        // The block size comes from the container's SYS.id.BLKSZ customer property, and the same
        // track count is passed as both space values.
        return new AllocLikeCommandBuilder(tempDataset)
                                    .withLikeDataset(container.getTargetContainerName())
                                    .withDirectoryBlocks(directoryBlocks)
                                    .withBlockSize(container.getCustomerProperties().get(SYS_ID_BLKSZ))
                                    .withSpace(spaceInTracks, spaceInTracks)
                                    .build();
    }

    private int getDirectoryBlocks(ManifestContainer container) {
        String sourceContainer = container.getSourceContainerName();
        String containerDir = componentVersionWorkingDir
                                + File.separator
                                + sourceContainer;

        int totalMembers = FileHelper.getNumberOfFiles(containerDir);
        // Integer division rounds down and then one block is added. For example, 20 files give
        // 20/6 = 3, plus 1 = 4 blocks, and an empty directory still gets 1.
        return (totalMembers / MEMBERS_PER_DIR_BLOCK) + BUFFER_DIR_BLOCKS;
    }

    private String getSpaceInTracks(ManifestContainer container) {
        String containerDirectory = componentVersionWorkingDir
                                      + File.separator
                                      + container.getSourceContainerName();
        // Example: a directory measured at 5 tracks yields "15".
        int spaceInTracks = FileHelper.getDirectorySizeInTracks(containerDirectory) + BUFFER_TRACKS;
        return String.valueOf(spaceInTracks);
    }

    private DatasetAllocator getDatasetAllocatorForSequential(ManifestContainer container, String tempDataset) {
        return new AllocLikeCommandBuilder(tempDataset)
                                    .withLikeDataset(container.getTargetContainerName())
                                    .build();
    }

    private void allocateTempDataset(DatasetAllocator datasetAllocator) {
        try {
            datasetAllocator.allocate();
        } catch (ZFileException e) {
            // Wrapping the exception as unchecked lets it be thrown from inside forEach, which
            // stops the stream at this container.
            throw new RuntimeException(e);
        }
    }
}
