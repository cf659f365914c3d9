/*
 * Holds and validates the inputs of a package deployment step, all read once from Properties in
 * the constructor. Every string is trimmed and every flag parsed there, so later calls see fixed
 * values; only the backup flag can change afterwards, through skipBackup. Callers run
 * validateInputs for the general inputs and validateHFSInputs separately for the HFS mapping and
 * backup rules; both report problems through InputsValidator or by throwing runtime exceptions of
 * this package. The incrementalModeIs methods and the boolean getters let deployment code branch
 * on these values.
 */
package com.torrotix.air.plugin.inputs;

import com.ibm.jzos.ZFile;
import com.ibm.torrotix.zos.common.util.FileHelper;

import java.util.Properties;

public class DeployPackageInputs {

    /**
     * Property keys read by the constructor; each must be present, since a missing key returns
     * null and the following trim throws NullPointerException.
     */
    public static final String RESOURCE_ID = "resourceId";
    public static final String COMPONENT_ID = "componentId";
    public static final String COMPONENT_NAME = "componentName";
    public static final String VERSION_NAME = "versionName";
    public static final String VERSION_ID = "versionId";
    public static final String VERSION_TYPE = "versionType";
    public static final String DEPLOY_BASE_PATH = "deployBasePath";
    public static final String TEMP_DSN_PREFIX = "tempDsnPrefix";
    public static final String PDS_MAPPING = "pdsMapping";
    public static final String CHECK_ACCESS = "checkAccess";
    public static final String ALLOW_CREATE_DATASET = "allowCreateDataset";
    public static final String ALLOW_CREATE_DIRECTORY = "allowCreateDirectory";
    public static final String VERSION_MERGE = "versionMerge";
    public static final String PRINT_LOGS = "printLogs";
    public static final String DELETE_CURRENT_CONTENTS = "deleteCurrentContents";
    public static final String INCREMENTAL_MODE = "incrementalMode";
	/**
	 * Accepted incremental modes, compared ignoring case, so "runtime" matches RUNTIME.
	 */
	public static final String INCREMENTAL_MODE_FULL = "FULL";
	public static final String INCREMENTAL_MODE_INVENTORY = "INVENTORY";
	public static final String INCREMENTAL_MODE_RUNTIME = "RUNTIME";
    public static final String CONTAINER_FILTER = "containerFilter";
    public static final String BINDER_PATH = "binderPath";
    public static final String HFS_TARGET_DIR = "hfsTargetDir";
    public static final String DO_BACKUP = "doBackup";
    public static final String ENVIRONMENT_ID = "environmentId";
    public static final String REPLACE_PDS_MEMBER = "replacePdsMember";
    public static final String ISPF_GATEWAY_PATH = "ispfGatewayPath";
	
    private final String resourceId;
    private final String componentId;
    private final String componentName;
    private final String versionName;
    private final String versionId;
    private final String versionType;
	private final String deployBasePath;
    private final String tempDsnPrefix;
    private final String pdsMapping;
    private final boolean isCheckAccessEnabled;
    private final boolean isCreateDatasetAllowed;
    private final boolean isCreateDirectoryAllowed;
	private final boolean isMergedVersion;
	private final boolean isPrintLogsEnabled;
	private final boolean isDeleteCurrentContentsEnabled;
	private final String incrementalMode;
    private final String containerFilter;
    private final String binderPath;
    private final String hfsMapping;
    private final String environmentId;
    private final boolean isReplacePdsMemberEnabled;
    private final String ispfGatewayBinPath;
    /**
     * Not final so that skipBackup can turn backup off after construction; every other field is
     * fixed.
     */
    private boolean isBackupEnabled;
    /**
     * True when HfsMappingHelper finds no comma-separated mapping in the HFS target directory
     * value.
     */
    private final boolean isOldHfsMappingFormat;
    
    public DeployPackageInputs(Properties inputProperties) {
    	resourceId = inputProperties.getProperty(RESOURCE_ID).trim();
    	componentId = inputProperties.getProperty(COMPONENT_ID).trim();
		componentName = inputProperties.getProperty(COMPONENT_NAME).trim();
        versionName = inputProperties.getProperty(VERSION_NAME).trim();
        versionId = inputProperties.getProperty(VERSION_ID).trim();
        versionType = inputProperties.getProperty(VERSION_TYPE).trim();
        deployBasePath = inputProperties.getProperty(DEPLOY_BASE_PATH).trim();
        // A blank prefix falls back to the default high-level qualifier returned by
        // ZFile.getDefaultHLQ().
        tempDsnPrefix = inputProperties.getProperty(TEMP_DSN_PREFIX).trim().isEmpty() ? ZFile.getDefaultHLQ() : inputProperties.getProperty(TEMP_DSN_PREFIX).trim();
        pdsMapping = inputProperties.getProperty(PDS_MAPPING).trim();
        incrementalMode = inputProperties.getProperty(INCREMENTAL_MODE).trim();
        containerFilter = inputProperties.getProperty(CONTAINER_FILTER).trim();
        ispfGatewayBinPath  = inputProperties.getProperty(ISPF_GATEWAY_PATH).trim();
        binderPath = inputProperties.getProperty(BINDER_PATH).trim();
        environmentId = inputProperties.getProperty(ENVIRONMENT_ID).trim();

        // The raw target directory value stays local; both the format flag and the stored mapping
        // are derived from it.
        String hfsTargetDir = inputProperties.getProperty(HFS_TARGET_DIR).trim();
        isOldHfsMappingFormat =  !HfsMappingHelper.hasCommaSeparatedMapping(hfsTargetDir);
        hfsMapping = HfsMappingHelper.determineMapping(hfsTargetDir);

        // Boolean.parseBoolean is true only for "true" ignoring case, so an empty or misspelled
        // flag reads as false.
        isCheckAccessEnabled = Boolean.parseBoolean(inputProperties.getProperty(CHECK_ACCESS).trim());
        isCreateDatasetAllowed = Boolean.parseBoolean(inputProperties.getProperty(ALLOW_CREATE_DATASET).trim());
        isCreateDirectoryAllowed = Boolean.parseBoolean(inputProperties.getProperty(ALLOW_CREATE_DIRECTORY).trim());
        isMergedVersion = Boolean.parseBoolean(inputProperties.getProperty(VERSION_MERGE).trim());
        isPrintLogsEnabled = Boolean.parseBoolean(inputProperties.getProperty(PRINT_LOGS).trim());
		isDeleteCurrentContentsEnabled = Boolean.parseBoolean(inputProperties.getProperty(DELETE_CURRENT_CONTENTS).trim());
        isBackupEnabled = Boolean.parseBoolean(inputProperties.getProperty(DO_BACKUP).trim());
        isReplacePdsMemberEnabled = Boolean.parseBoolean(inputProperties.getProperty(REPLACE_PDS_MEMBER).trim());
    }
    
    public void validateInputs() {
    	InputsValidator.checkIfEmpty(resourceId, "Resource Id");
    	InputsValidator.checkIfEmpty(componentId, "Component Id");
    	InputsValidator.checkIfEmpty(componentName, "Component Name");
    	InputsValidator.checkIfEmpty(versionName, "Version Name");
    	InputsValidator.checkIfEmpty(versionId, "Version Id");
    	// The throwing checks below stop validation at the first failure they detect, so identity
    	// fields are examined before type, path and mode.
    	validateVersionType();
    	
    	validateDeployBasePath();
        validateIncrementalMode();
        InputsValidator.checkIfEmpty(ispfGatewayBinPath, "ISPF Gateway Path");
        InputsValidator.checkIfEmpty(binderPath, "Binder API Path");
        InputsValidator.checkIfEmpty(environmentId, "Environment Id");

        // A merged version cannot be combined with a container filter.
        if (isMergedVersion && hasContainerFilter()) {
            throw new InvalidInputException("Container Filters is not supported for a merged version");
        }
	}
    
    /**
     * Kept apart from validateInputs, so the HFS mapping is required only where a caller invokes
     * this method.
     */
    public void validateHFSInputs() {
        if(hfsMapping.isEmpty()) {
            throw new MissingInputException("Version contains HFS files. HFS Mapping is required.");
        }
        // Backup and deleting the target directory contents exclude each other: both true throws,
        // while any other combination passes.
        if(isBackupEnabled && isDeleteCurrentContentsEnabled) {
            throw new InvalidInputException("Backup of the target directory cannot be taken since we are deleting the target directory contents. Either the checkbox 'Delete the Target Directory contents' should be selected or the checkbox 'Backup for Rollback' checkbox should be selected. Please make the necessary changes and rerun deployment.");
        }
    }

	private void validateVersionType() {
		InputsValidator.checkIfEmpty(versionType, "Version Type");
        // Fails only when the type matches neither VersionType.FULL nor VersionType.INCREMENTAL
        // ignoring case; a match of either in any case passes.
        if (versionTypeIsNotFull() && versionTypeIsNotIncremental()) {
            throw new InvalidInputException("Invalid version type - " + versionType + ". Version Type must be either "+ VersionType.FULL + " or " + VersionType.INCREMENTAL);
        }
		
	}

    private boolean versionTypeIsNotIncremental() {
        return !versionType.equalsIgnoreCase(VersionType.INCREMENTAL);
    }

    private boolean versionTypeIsNotFull() {
        return ! versionType.equalsIgnoreCase(VersionType.FULL);
    }

    private void validateDeployBasePath() {
        InputsValidator.checkIfEmpty(deployBasePath, "Deploy Base Path");
        // Beyond being non-empty, the path must name an existing directory at validation time,
        // otherwise DirectoryNotFoundException is thrown.
        if (FileHelper.isDirectoryNotExist(deployBasePath)) {
            throw new DirectoryNotFoundException(" [Error] Deploy Base Path " + deployBasePath + " does not exist.");
        }
    }

	private void validateIncrementalMode() {
	    InputsValidator.checkIfEmpty(incrementalMode, "Delta Deploy");
        // Example: "Inventory" passes as INVENTORY, while "DELTA" matches none of the three and
        // throws with the list of valid values.
        if (!incrementalModeIsFull() && !incrementalModeIsInventory() && !incrementalModeIsRuntime()) {
            throw new InvalidInputException("Invalid delta deploy - " + incrementalMode + 
                    ". Valid delta deploy values are "+ INCREMENTAL_MODE_FULL + "/" + 
                    INCREMENTAL_MODE_INVENTORY + "/" + INCREMENTAL_MODE_RUNTIME);
        }
	}
	
	public boolean incrementalModeIsRuntime() {
        return incrementalMode.equalsIgnoreCase(INCREMENTAL_MODE_RUNTIME);
    }
	
    public boolean incrementalModeIsInventory() {
        return incrementalMode.equalsIgnoreCase(INCREMENTAL_MODE_INVENTORY);
    }

    public boolean incrementalModeIsFull() {
        return incrementalMode.equalsIgnoreCase(INCREMENTAL_MODE_FULL);
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getComponentId() {
		return componentId;
	}
    
    public String getComponentName() {
        return componentName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionId() {
		return versionId;
	}

    public String getVersionType() {
        return versionType;
    }
    
    public String getDeployBasePath() {
        return deployBasePath;
    }
   
    public boolean isCheckAccessEnabled() {
        return isCheckAccessEnabled;
    }

    public String getPdsMapping() {
        return pdsMapping;
    }

    public String getTempDsnPrefix() {
        return tempDsnPrefix;
    }

    public boolean isCreateDirectoryAllowed() {
        return isCreateDirectoryAllowed;
    }

    public boolean isCreateDatasetAllowed() {
        return isCreateDatasetAllowed;
    }

    public boolean isMergedVersion() {
        return isMergedVersion;
    }

    public boolean isPrintLogsEnabled() {
        return isPrintLogsEnabled;
    }

    public boolean isDeleteCurrentContentsEnabled() {
        return isDeleteCurrentContentsEnabled;
    }

    public String getContainerFilter() {
        return containerFilter;
    }

    public String getBinderPath() {
        return binderPath;
    }

    /**
     * Because the filter was trimmed, a value of only spaces reports false here and so passes the
     * merged-version check.
     */
    public boolean hasContainerFilter() {
        return !containerFilter.isEmpty();
    }

    public String getHfsMapping() {
        return hfsMapping;
    }
    
    public boolean isOldHfsMappingFormat() {
        return isOldHfsMappingFormat;
    }

    public boolean isBackupEnabled() {
        return isBackupEnabled;
    }

    /**
     * Only clears the flag; anything reading isBackupEnabled afterwards sees false, which also
     * lets validateHFSInputs pass the backup rule.
     */
    public void skipBackup() {
        isBackupEnabled = false;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    /**
     * Inverted form of the replace flag: true whenever the replacePdsMember property was anything
     * but "true".
     */
    public boolean isReplacePdsMemberDisabled() {
        return !isReplacePdsMemberEnabled;
    }

    public String getIspfGatewayBinPath() {
        return ispfGatewayBinPath;
    }
}
