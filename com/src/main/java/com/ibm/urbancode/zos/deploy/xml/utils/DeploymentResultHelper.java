package com.ibm.urbancode.zos.deploy.xml.utils;

import com.ibm.torrotix.zos.common.util.DeploymentFilesHelper;
import com.ibm.torrotix.zos.common.util.FileHelper;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.PackageManifest;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

/**
 * Reads a deployed version's results from its folder under the deploy base path: the deployed
 * manifest with its container mapper, and the rollback manifest written for it.
 */
public final class DeploymentResultHelper {

    /**
     * File names looked for in each version folder. Renaming one stops these methods from finding
     * files in folders written under the old name.
     */
    public static final String DEPLOYED_MANIFEST = "packageManifest_deploy.xml";
    public static final String CONTAINER_MAPPER = "containerMapper.xml";
    public static final String ROLLBACK_MANIFEST = "rollbackManifest.xml";

    /**
     * Holds only static methods, so no instances are made.
     */
    private DeploymentResultHelper() {
    }

    private static String getFile(String basePath, String resourceId, String component, String version, String fileName) {
        return DeploymentFilesHelper.getFilePathInDeployBasePath(
                DeploymentFilesHelper.getVersionPathInDeployBasePath(basePath, resourceId, component, version, true), fileName);
    }

    /**
     * A version is deployed when its deployed manifest is in its folder.
     */
    public static boolean checkVersionDeployed(String basePath, String resourceId, String component, String version) {
        return FileHelper.isFileExist(getFile(basePath, resourceId, component, version, DEPLOYED_MANIFEST));
    }

    public static PackageManifest getDeployedPackageManifest(String basePath, String resourceId, String component, String version)
            throws IOException, XMLStreamException {
        // Unlike getRollbackStructure, neither file is checked for existence here before it is
        // read.
        return PackageManifest.from(getFile(basePath, resourceId, component, version, DEPLOYED_MANIFEST),
                getFile(basePath, resourceId, component, version, CONTAINER_MAPPER));
    }

    /**
     * An empty rollback manifest when the deploy wrote none.
     */
    public static RollbackManifest getRollbackStructure(String basePath, String resourceId, String component, String version)
            throws XMLStreamException, IOException {
        String rollbackManifest = getFile(basePath, resourceId, component, version, ROLLBACK_MANIFEST);
        // Only existence is checked; a file that exists is always handed to PackageManifest.from.
        if (FileHelper.isFileNotExist(rollbackManifest)) {
            return new RollbackManifest();
        }
        return new RollbackManifest(PackageManifest.from(rollbackManifest));
    }
}
