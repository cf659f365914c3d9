package com.ibm.team.enterprise.deployment.common;

import com.ibm.urbancode.zos.deploy.xml.utils.ManifestContainer;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.PackageManifest;

import java.io.File;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Provides folder management utilities for package manifest and container tasks
 *
 */
public class PackageManifestUtil {
    /**
     * File.separator is platform-dependent, so on a host whose separator is not a forward slash
     * the prefix added below would differ from a Unix path prefix.
     */
    private static final String SLASH = File.separator;

    /**
     * Generates a list of directories to scan based on containers defined in a package manifest
     * 
     * @param packageManifest package manifest that defines scan locations of deploy files
     * @return list of directories to scan
     */
    public static Set<String> getAllDeployHFSFiles(final PackageManifest packageManifest) {
        // Only directory containers are kept, and collecting to a set drops duplicates, so two
        // containers naming the same directory, with or without a leading separator, yield one
        // entry.
        return packageManifest.getContainers()
                .filter(ManifestContainer::isDirectory)
                .map(ManifestContainer::getSourceContainerName)
                .map(PackageManifestUtil::getSlashPrefixedDirName)
                .collect(Collectors.toSet());
    }

    /**
     * Ensures that the provided directory is prefixed with a {@link PackageManifestUtil#SLASH}
     */
    private static String getSlashPrefixedDirName(final String dirName) {
        // A name already starting with the separator is returned unchanged; any other name,
        // including an empty one, gains exactly one leading separator.
        return dirName.startsWith(SLASH) ? dirName : SLASH + dirName;
    }
}
