/*
 * Restores the datasets first and the HFS files second, and only then updates the inventory table,
 * so the inventory changes only after both restores have run without an exception. The version
 * folder under the deploy base path holds the rollback manifest and the container maps that drive
 * the restore. A missing rollback manifest stops the run with 1 before anything is changed. Every
 * failure is reported on standard output and turned into return code 1, so callers only ever see 0
 * or 1.
 */
package com.torrotix.air.plugin.command;

import com.ibm.team.enterprise.deployment.toolkit.manifest.OldPackageFormatDeployer;
import com.ibm.torrotix.zos.common.util.Console;
import com.ibm.torrotix.zos.common.util.DeploymentFilesHelper;
import com.ibm.torrotix.zos.common.util.FileHelper;
import com.ibm.torrotix.zos.zinventory.ZInventoryHandler;
import com.ibm.urbancode.zos.deploy.xml.utils.DeploymentResultHelper;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.ContainerMap;
import com.torrotix.air.plugin.inputs.HfsMappingHelper;
import com.torrotix.air.plugin.inputs.RollbackPackageInputs;

import java.io.File;
import java.util.Collection;
import java.util.Properties;

/**
 * Rolls a deployed version back with the rollback manifest its deploy kept: the datasets through
 * the toolkit, the HFS files through DeployFilesTask, then the inventory.
 */
public class RollbackPackage {

    private final Properties inputProperties;

    /**
     * The output properties are accepted but never written, so a rollback publishes no outputs.
     */
    public RollbackPackage(Properties inputProperties, Properties ignoredOutputProperties) {
        this.inputProperties = inputProperties;
    }

    public int execute() {
        try {
            RollbackPackageInputs pluginInputs = new RollbackPackageInputs(inputProperties);
            pluginInputs.validateInputs();
            String versionPath = DeploymentFilesHelper.getVersionPathInDeployBasePath(pluginInputs.getDeployBasePath(),
                    pluginInputs.getResourceId(), pluginInputs.getComponentName(), pluginInputs.getVersionName(), true);
            // The rollback manifest lives in the version folder; both restores below read it, so
            // its absence is checked before any access check or change.
            String rollbackManifest = DeploymentFilesHelper.getFilePathInDeployBasePath(versionPath, DeploymentResultHelper.ROLLBACK_MANIFEST);
            if (FileHelper.isFileNotExist(rollbackManifest)) {
                System.out.println(" [Error] No rollback manifest found for version " + pluginInputs.getVersionName() + " at " + rollbackManifest);
                return 1;
            }

            String containerMapper = DeploymentFilesHelper.getFilePathInDeployBasePath(versionPath, DeploymentResultHelper.CONTAINER_MAPPER);
            // The access check runs only when enabled and only on the target datasets named in the
            // container map; an empty target list skips it.
            if (pluginInputs.isCheckAccessEnabled()) {
                Collection<String> datasets = ContainerMap.from(containerMapper).getTargets();
                if (!datasets.isEmpty()) {
                    DeployPackage.checkAccess(datasets);
                }
            }

            Console.printActionTitle("Rolling back datasets");
            // The print-logs flag reaches the deployer as the text "true" or "false", and the
            // temporary dataset prefix names its work datasets.
            new OldPackageFormatDeployer(containerMapper,
                    String.valueOf(pluginInputs.isPrintLogsEnabled()), pluginInputs.getTempDsnPrefix()).deploy(rollbackManifest, versionPath);
            // HFS files are restored only when an HFS mapping was given; otherwise the HFS
            // container map is never read.
            if (!pluginInputs.getHfsMapping().isEmpty()) {
                Console.printActionTitle("Rolling back HFS files");
                String hfsTargetDir = inputProperties.getProperty(RollbackPackageInputs.HFS_TARGET_DIR).trim();
                // The next-to-last flag is true only when the raw HFS target directory holds no
                // comma-separated mapping.
                DeployPackage.runDeployFilesTask(rollbackManifest, versionPath,
                        DeploymentFilesHelper.getFilePathInDeployBasePath(versionPath, DeployPackage.CONTAINER_MAPPER_HFS),
                        !HfsMappingHelper.hasCommaSeparatedMapping(hfsTargetDir), false);
            }
            // Runs only after both restores returned, since any exception above jumps to the catch
            // blocks.
            new ZInventoryHandler(pluginInputs).updateZInventoryTable();
            if (pluginInputs.isDeleteBackupFilesEnabled()) {
                // The version folder, manifests included, is emptied only on success, so a failed
                // rollback can be retried with the same files.
                FileHelper.cleanDirectory(versionPath);
            }
            return 0;
        }
        catch (RuntimeException runtimeException) {
            System.out.println(" [Error] " + runtimeException.getMessage());
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return 1;
    }
}
