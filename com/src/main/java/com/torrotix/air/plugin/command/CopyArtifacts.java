/*
 * Copies a component version's packageManifest.xml and, when present, package.zip from an HFS-type
 * repository into a version directory under the current working directory. execute reads the
 * inputs, rejects any repository type other than HFS, and resolves the working path, optionally
 * below a directory offset. It then checks that the manifest exists in the repository, empties the
 * target version directory, copies the manifest and verifies the copy, and finally copies
 * package.zip or prints a warning. It returns 0 on success and 1 on any failure, and the two
 * private helpers fix the target layout.
 */
package com.torrotix.air.plugin.command;

import com.ibm.teamz.build.ant.AntJBuilder;
import com.ibm.torrotix.zos.common.util.DeploymentFilesHelper;
import com.ibm.torrotix.zos.common.util.FileHelper;
import com.ibm.torrotix.zos.common.util.GenericHelper;

import java.io.File;
import java.util.Properties;

public class CopyArtifacts {

    private final Properties inputProperties;

    public CopyArtifacts(Properties inputProperties, Properties ignoredOutputProperties) {
        this.inputProperties = inputProperties;
    }

	public int execute() {
		int ERR_CODE = 1;
		try {
			
			// Each property must be set: a missing one makes trim throw a NullPointerException,
			// which the catch below turns into a return of 1.
			String versionName = inputProperties.getProperty("versionName").trim();
			String repositoryType = inputProperties.getProperty("repositoryType").trim();
			String componentName = inputProperties.getProperty("componentName").trim();
	        String repositoryPath = inputProperties.getProperty("basePath").trim();
	        String directoryOffset = inputProperties.getProperty("directoryOffset").trim();
	        String resourceId = inputProperties.getProperty("resourceId").trim();
	        
	        // A case-sensitive exact match on "HFS"; any other type fails before any file is
	        // touched.
	        if (!repositoryType.equals("HFS")) {
	        	System.out.println("Version " + versionName + " is stored in " + repositoryType + " instead of HFS.");
	            System.out.println("Copy failed.");
	            return ERR_CODE;

	        } else {
            	System.out.println("\nUPDATE:");
            	System.out.println("All customers should note that with 7.1.0.2 release, we are officially announcing end of support for HFS codestation as an Artifact Repository on May, 2021. ");
            	System.out.println("All users are strongly encouraged to migrate to either in-built artifact repository Codestation or ");
            	System.out.println("supported third party artifact repositories ArtifactoryTM or NexusTM (supported from version 7.0.5).");
            	System.out.println();
            	
            	
            	// Canonical paths resolve "." and ".." segments, so the offset is taken relative
            	// to the process's current directory.
            	String workDir = new File(".").getCanonicalPath();
            	String workingComponentPath = workDir;
            	 
            	if(!GenericHelper.isNullOrEmpty(directoryOffset)) {

            		workingComponentPath = new File(workDir, directoryOffset).getCanonicalPath();
            	}
            	
        		String pkgZipFilePathInRepo = DeploymentFilesHelper.getFilePathInRepository(repositoryPath, componentName, versionName, "package.zip");
        		// With working directory /w, offset comp, resource id r1 and version v2, this
        		// gives /w/comp/r1/v2/package.zip.
        		String pkgZipFilePathToWorkingDir = getFilePathInPassedDirectory(workingComponentPath, versionName, resourceId, "package.zip");

        		String pkgManifestFilePathInRepo = DeploymentFilesHelper.getFilePathInRepository(repositoryPath, componentName, versionName, "packageManifest.xml");
        		String pkgManifestPathToWorkingdir = getFilePathInPassedDirectory(workingComponentPath, versionName, resourceId, "packageManifest.xml");
        		
        		// The manifest is checked before the working directory is cleaned, so a missing
        		// manifest leaves that directory as it was.
        		if (FileHelper.isFileNotExist(pkgManifestFilePathInRepo)) {
        			// Cannot find packageManifest.xml file in the repository, exit
                    throw new IllegalArgumentException("" +  pkgManifestFilePathInRepo + " does not exist in the repository");
                }
        		
                //Prepare working directory
                String workVersionDir = getVersionDirPathInPassedDirectory(workingComponentPath, versionName, resourceId);
                // Cleaning before copying means no files from an earlier copy of this version
                // remain next to the new ones.
                FileHelper.cleanDirectory(workVersionDir);
                
                System.out.println("Start to copy files");
                // Copy packageManifest.xml
                AntJBuilder.copy(pkgManifestFilePathInRepo, pkgManifestPathToWorkingdir);
                // The copy is verified by checking that the destination file exists.
                if (FileHelper.isFileNotExist(pkgManifestPathToWorkingdir)) {
                    throw new IllegalArgumentException("Error copying packageManifest.xml to " + pkgManifestPathToWorkingdir);
                }
                
                File packageZipfile = new File(pkgZipFilePathInRepo);
                // package.zip is optional: a version with only a manifest still succeeds, with a
                // warning.
                if (packageZipfile.exists() && packageZipfile.isFile()) {
                	// Copy package.zip
                    AntJBuilder.copy(pkgZipFilePathInRepo, pkgZipFilePathToWorkingDir);
                } else {
     	            //package.zip doesn't exist
                	System.out.println(" [Warning] " + pkgZipFilePathInRepo + " doesn't exist. Version does not have physical artifacts.");
     	        }
                // Reached only after the manifest copy has been verified.
                return 0;
            }
        } catch (Exception e) {
        	// Every failure, including the IllegalArgumentExceptions thrown above, prints a stack
        	// trace and returns 1.
        	e.printStackTrace();
            return ERR_CODE;
        }
    }
	
	/**
	 * The layout is basePath/resourceId/versionName, with the resource id above the version.
	 */
	private String getVersionDirPathInPassedDirectory(String basePath, String versionName, String resourceId) {
		return  basePath + File.separator + resourceId + File.separator + versionName;
	}

	private String getFilePathInPassedDirectory(String basePath, String versionName, String resourceId, String fileName) {
    	return getVersionDirPathInPassedDirectory(basePath, versionName, resourceId) + File.separator + fileName;
    }
}
