/*
 * Empties the directory of one component version under the deploy base path and returns 0 on
 * success or 1 on any failure. execute validates the inputs first, then builds the version path
 * from the base path, resource id, component name and version name, prints a title and cleans that
 * directory.
 */
package com.torrotix.air.plugin.command;

import com.ibm.torrotix.zos.common.util.Console;
import com.ibm.torrotix.zos.common.util.DeploymentFilesHelper;
import com.ibm.torrotix.zos.common.util.FileHelper;
import com.torrotix.air.plugin.inputs.CleanupBackupFilesInputs;

import java.io.IOException;
import java.util.Properties;

public class CleanupBackupFiles {

    /**
     * Only read by execute; the output properties passed to the constructor are ignored.
     */
    private final Properties inputProperties;

    public CleanupBackupFiles(Properties inputProperties, Properties ignoredOutputProperties) {
        this.inputProperties = inputProperties;
    }

    public int execute() {

        int SUCCESS = 0;
        int ERROR = 1;

        try {
            CleanupBackupFilesInputs pluginInputs = new CleanupBackupFilesInputs(this.inputProperties);
            pluginInputs.validateInputs();
            
            // The path comes from the validated inputs, so the cleanup never starts before
            // validation has passed.
            String versionPathInDeployBasePath =
            		DeploymentFilesHelper.getVersionPathInDeployBasePath(pluginInputs.getDeployBasePath(),
                                                                         pluginInputs.getResourceId(),
                                                                         pluginInputs.getComponentName(),
                                                                         pluginInputs.getVersionName(), true);
            Console.printActionTitle("Cleaning up backup files from " + versionPathInDeployBasePath);
            FileHelper.cleanDirectory(versionPathInDeployBasePath);
            // Prints a blank line to separate this action's output.
            System.out.println();
            return SUCCESS;
        }
        catch (RuntimeException runtimeException) {
        	// Runtime failures print only their message and I/O failures print a stack trace; both
        	// fall through to the ERROR return.
        	System.out.println(runtimeException.getMessage());
        }
		catch (IOException ioException) {
			ioException.printStackTrace();
		}

        return ERROR;
    }
}
