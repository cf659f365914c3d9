/*
 * Builds file-system paths for deployment work: a version folder under the process working
 * directory keyed by resource and version, a version folder in a repository keyed by component,
 * and folders under a deploy base path. The file-level helpers append a file name to the matching
 * folder path. It also writes a marker file whose presence flags the new HFS mapping format.
 */
package com.ibm.torrotix.zos.common.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class DeploymentFilesHelper {
    /**
     * Relative to the process's current directory; it is turned into an absolute canonical path on
     * each call, which may throw IOException.
     */
    private static final File workingDir;

    static {
        workingDir = new File(".");
    }

    private DeploymentFilesHelper() {
        
    }

    public static String getVersionDirPathInWorkingDir(String versionName, String resourceId) throws IOException {
        return workingDir.getCanonicalPath() + File.separator + resourceId + File.separator + versionName;
    }

    public static String getFilePathInWorkingDir(String versionName, String resourceId, String fileName) throws IOException {
        return getVersionDirPathInWorkingDir(versionName, resourceId) + File.separator + fileName;
    }

    public static String getVersionDirPathInRepository(String serverPropertyRepositoryPath, String componentName, String versionName) {
        return serverPropertyRepositoryPath + File.separator + componentName + File.separator + versionName;
    }

    public static String getFilePathInRepository(String serverPropertyRepositoryPath, String componentName, String versionName, String fileName) {
        return getVersionDirPathInRepository(serverPropertyRepositoryPath, componentName, versionName) + File.separator + fileName;
    }

    public static String getVersionPathInDeployBasePath(String serverPropertyDeployBasePath, String resourceId, String componentName, String versionName, boolean isBackwardCompatible) {
        // Example: base /u/dep, resource R1, component C and version V1 give
        // /u/dep/deploy/R1/C/V1.
        String baseVersionPath = serverPropertyDeployBasePath + File.separator + "deploy" + File.separator + resourceId + File.separator + componentName + File.separator + versionName;
        if (isBackwardCompatible) {
            // In backward-compatible mode, when the resource-level folder is not a directory, the
            // older layout without the resource segment is returned, e.g. /u/dep/deploy/C/V1,
            // without checking that it exists.
            if (FileHelper.isDirectoryNotExist(baseVersionPath)) {
                baseVersionPath = serverPropertyDeployBasePath + File.separator + "deploy" + File.separator + componentName + File.separator + versionName;
            }
        }
        return baseVersionPath;
    }

    public static String getComponentPathInDeployBasePath(String serverPropertyDeployBasePath, String resourceId, String componentName) {
        String baseComponentPath;
        // A null or blank resource id leaves the resource segment out.
        if (GenericHelper.isNullOrEmpty(resourceId)) {
            baseComponentPath = serverPropertyDeployBasePath + File.separator + "deploy" + File.separator + componentName;
        } else {
            baseComponentPath = serverPropertyDeployBasePath + File.separator + "deploy" + File.separator + resourceId + File.separator + componentName;
        }
        return baseComponentPath;
    }

    public static String getFilePathInDeployBasePath(String basePathToVersion, String fileName) {
        return basePathToVersion + File.separator + fileName;
    }

    public static void createTempFileForNewHFSMappingFormat(String componentVersionWorkingDir) throws IOException {
        File tempFileNewFormat = new File(componentVersionWorkingDir + File.separator + "tempFileNewVersion.xml");
        // createNewFile is false when the file already exists, so an existing marker is left
        // unchanged and only a new file gets the text.
        if (tempFileNewFormat.createNewFile()) {
            try (FileWriter fw = new FileWriter(tempFileNewFormat.getCanonicalPath())) {
                fw.write("THIS IS DUMMY FILE FOR IDENTIFYING NEW HFS MAPPING FORMAT");
                fw.flush();
            }
        }
    }

}
