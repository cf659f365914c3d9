/*
 * Reads the four inputs of a backup cleanup step from Properties, trimming each, and exposes them
 * through getters once validateInputs has passed each value to InputsValidator.checkIfEmpty.
 */
package com.torrotix.air.plugin.inputs;

import java.util.Properties;

public class CleanupBackupFilesInputs {

    public static final String RESOURCE_ID = "resourceId";
    public static final String COMPONENT_NAME = "componentName";
    public static final String VERSION_NAME = "versionName";
    public static final String DEPLOY_BASE_PATH = "deployBasePath";
    
    private final String resourceId;
    private final String componentName;
    private final String versionName;
    private final String deployBasePath;
   
    public CleanupBackupFilesInputs(Properties inputProperties) {
		// All four keys must be present: a missing key returns null and trim then throws
		// NullPointerException.
		resourceId = inputProperties.getProperty(RESOURCE_ID).trim();
		componentName = inputProperties.getProperty(COMPONENT_NAME).trim();
        versionName = inputProperties.getProperty(VERSION_NAME).trim();
        deployBasePath = inputProperties.getProperty(DEPLOY_BASE_PATH).trim();
    }
    
    public void validateInputs() {
    	// Checked in the order deploy base path, version, component, resource id, the reverse of
    	// how the constructor reads them.
    	InputsValidator.checkIfEmpty(deployBasePath, "Deployment Base Path");
    	InputsValidator.checkIfEmpty(versionName, "Version Name");
    	InputsValidator.checkIfEmpty(componentName, "Component Name");
    	InputsValidator.checkIfEmpty(resourceId, "Resource Id");
    }
    
    public String getResourceId() {
		return resourceId;
	}
    
    public String getComponentName() {
		return componentName;
	}

    public String getVersionName() {
        return versionName;
    }

    public String getDeployBasePath() {
        return deployBasePath;
    }
}
