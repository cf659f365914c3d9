/*
 * Reads the rollback step's properties into immutable fields: IDs, names, version type, paths, an
 * HFS mapping and five flags. The constructor only parses. validateInputs must be called
 * separately to enforce the required IDs and names, the version type and the existence of the
 * deploy base path, and each check throws on the first failure. The temporary dataset prefix, the
 * HFS mapping and the flags are stored without any validation.
 */
package com.torrotix.air.plugin.inputs;

import com.ibm.torrotix.zos.common.util.FileHelper;

import java.util.Properties;

public class RollbackPackageInputs {

  public static final String RESOURCE_ID = "resourceId";
  public static final String ENVIRONMENT_ID = "environmentId";
  public static final String VERSION_ID = "versionId";
  public static final String COMPONENT_ID = "componentId";
  public static final String COMPONENT_NAME = "componentName";
  public static final String VERSION_NAME = "versionName";
  public static final String VERSION_TYPE = "versionType";
  public static final String DEPLOY_BASE_PATH = "deployBasePath";
  public static final String TEMP_DSN_PREFIX = "tempDsnPrefix";
  public static final String PREVENT_RISKY_ROLLBACK = "preventRiskyRollback";
  public static final String DRY_RUN_FOR_RISKY = "dryRunForRisky";
  public static final String PRINT_LOGS = "printLogs";
  public static final String CHECK_ACCESS = "checkAccess";
  public static final String DEL_BACK_UP_FILES = "delBackUpFiles";
  public static final String HFS_TARGET_DIR = "hfsTargetDir";

  private final String resourceId;
  private final String environmentId;
  private final String versionId;
  private final String componentId;
  private final String componentName;
  private final String versionName;
  private final String versionType;
  private final String deployBasePath;
  private final String tempDsnPrefix;
  private final boolean isPreventRiskyRollbackEnabled;
  private final boolean isPrintLogsEnabled;
  private final boolean isDryRunEnabled;
  private final boolean isCheckAccessEnabled;
  private final boolean isDeleteBackupFilesEnabled;
  private final String hfsMapping;


  /**
   * Every key, the flags included, is read through trim. Any absent key therefore makes the
   * constructor throw NullPointerException.
   */
  public RollbackPackageInputs(final Properties inputProperties) {

    this.resourceId = inputProperties.getProperty(RESOURCE_ID).trim();
    this.environmentId = inputProperties.getProperty(ENVIRONMENT_ID).trim();
    this.versionId = inputProperties.getProperty(VERSION_ID).trim();
    this.componentId = inputProperties.getProperty(COMPONENT_ID).trim();
    this.componentName = inputProperties.getProperty(COMPONENT_NAME).trim();
    this.versionName = inputProperties.getProperty(VERSION_NAME).trim();
    this.versionType = inputProperties.getProperty(VERSION_TYPE).trim();
    this.deployBasePath = inputProperties.getProperty(DEPLOY_BASE_PATH).trim();
    this.tempDsnPrefix = inputProperties.getProperty(TEMP_DSN_PREFIX).trim();
    // HfsMappingHelper returns an empty value or one that contains a comma unchanged, and prefixes
    // any other value with "*,". For example, /u/app becomes "*,/u/app", while "*.jcl,/u/app"
    // stays as it is.
    this.hfsMapping = HfsMappingHelper.determineMapping(inputProperties.getProperty(HFS_TARGET_DIR).trim());
    // Trimmed before parsing, so " TRUE " enables the flag. Any text other than true, in any case,
    // yields false.
    this.isPreventRiskyRollbackEnabled = Boolean.parseBoolean(inputProperties.getProperty(PREVENT_RISKY_ROLLBACK).trim());
    this.isDryRunEnabled = Boolean.parseBoolean(inputProperties.getProperty(DRY_RUN_FOR_RISKY).trim());
    this.isPrintLogsEnabled = Boolean.parseBoolean(inputProperties.getProperty(PRINT_LOGS).trim());
    this.isCheckAccessEnabled = Boolean.parseBoolean(inputProperties.getProperty(CHECK_ACCESS).trim());
    this.isDeleteBackupFilesEnabled = Boolean.parseBoolean(inputProperties.getProperty(DEL_BACK_UP_FILES).trim());
  }

  /**
   * IDs and names are checked first, then the version type, then the deploy base path. The
   * filesystem lookup therefore runs only after every other check has passed.
   */
  public void validateInputs()
  {
    InputsValidator.checkIfEmpty(this.resourceId, "Resource Id");
    InputsValidator.checkIfEmpty(this.environmentId, "Environment Id");
    InputsValidator.checkIfEmpty(this.versionId, "Version Id");
    InputsValidator.checkIfEmpty(this.componentId, "Component Id");
    InputsValidator.checkIfEmpty(this.componentName, "Component Name");
    InputsValidator.checkIfEmpty(this.versionName, "Version Name");
    validateVersionType();
    validateDeployBasePath();
  }

  private void validateDeployBasePath() {
    InputsValidator.checkIfEmpty(this.deployBasePath, "Deploy Base Path");
    // Emptiness is checked just above, so this lookup never receives an empty path. The exception
    // is raised when FileHelper reports that the path does not exist as a directory.
    if(FileHelper.isDirectoryNotExist(this.deployBasePath)){
        throw new DirectoryNotFoundException(" [Error] Deploy Base Path " + this.deployBasePath + " does not exist.");
    }
  }

  private void validateVersionType() {
    InputsValidator.checkIfEmpty(this.versionType, "Version Type");
    // Comparison ignores case, so full and Incremental are accepted, while a value such as DELTA
    // is rejected.
    if(versionTypeIsNotFull() && versionTypeIsNotIncremental())
    {
      throw new InvalidInputException("Invalid version type - " + versionType + ". Version Type must be either " + VersionType.FULL + " or " + VersionType.INCREMENTAL);
    }
  }

  private boolean versionTypeIsNotIncremental() {
    return !(this.versionType.equalsIgnoreCase(VersionType.INCREMENTAL));
  }

  private boolean versionTypeIsNotFull() {
    return !(this.versionType.equalsIgnoreCase(VersionType.FULL));
  }

  /**
   * Returns true for FULL in any case and false for every other value. Only after validateInputs
   * has passed does false reliably mean INCREMENTAL.
   */
  public boolean isVersionTypeFull(){

    return VersionType.FULL.equalsIgnoreCase(this.versionType);
  }

    public String getResourceId() {
        return resourceId;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    public String getVersionId() {
        return versionId;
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

    public String getDeployBasePath() {
        return deployBasePath;
    }

    public String getTempDsnPrefix() { return tempDsnPrefix; }

    public boolean isPreventRiskyRollbackEnabled() { return isPreventRiskyRollbackEnabled; }

    public boolean isPrintLogsEnabled() { return isPrintLogsEnabled; }

    public boolean isDryRunEnabled() { return isDryRunEnabled; }

    public boolean isCheckAccessEnabled() { return isCheckAccessEnabled; }

  public boolean isDeleteBackupFilesEnabled() {
    return isDeleteBackupFilesEnabled;
  }

  /**
   * Already normalised by the constructor, as an empty string or a comma-separated mapping.
   */
  public String getHfsMapping() { return hfsMapping; }

}
