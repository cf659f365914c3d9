/*
 * Holds four XML file paths as mutable static fields shared across the process; each is null until
 * some caller assigns it.
 */
package com.ibm.torrotix.zos.common.util;

public class DeploymentXmlFilePaths {

    public static String packageManifestFileDeployNamePath;
    public static String containerMapperXmlFilePath;
    public static String containerMapperHFSXmlFilePath;
    public static String originalPackageManifestFileNamePath;

    private DeploymentXmlFilePaths() {
        
    }

}
