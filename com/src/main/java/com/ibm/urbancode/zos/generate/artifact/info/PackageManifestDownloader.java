/*
 * Asks the version client for the file packageManifest.xml of a component version and saves it
 * under that name in the given directory.
 */
package com.ibm.urbancode.zos.generate.artifact.info;

import com.ibm.urbancode.zos.common.util.UdClientHelper;

import java.io.File;

/**
 * Fetches a component version's package manifest from the deployment server.
 */
public final class PackageManifestDownloader {

    private static final String PACKAGE_MANIFEST = "packageManifest.xml";

    private PackageManifestDownloader() {
    }

    public static void download(String componentName, String versionName, String directory) throws Exception {
        UdClientHelper.getVersionClient().downloadFile(componentName, versionName, PACKAGE_MANIFEST,
                new File(directory, PACKAGE_MANIFEST));
    }
}
