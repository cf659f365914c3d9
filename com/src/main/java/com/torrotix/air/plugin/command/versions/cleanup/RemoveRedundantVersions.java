/*
 * Command-line step that asks the environment client for the redundant versions of one component
 * in one environment and removes them, on the server and in the component's directory on disk.
 * Step properties come from AirPluginTool; the first missing application, environment, component
 * or deploy base path, or an absent component directory, ends the process with code 8. The
 * returned array drives the output: a dry run just lists the version names, a real run also cleans
 * the directory named after each version. Exceptions end with code 8 and a normal finish with 0.
 */
package com.torrotix.air.plugin.command.versions.cleanup;

import com.ibm.torrotix.zos.common.util.DeploymentFilesHelper;
import com.ibm.torrotix.zos.common.util.FileHelper;
import com.ibm.torrotix.zos.common.util.GenericHelper;
import com.ibm.urbancode.zos.common.util.UdClientHelper;
import com.torrotix.airplugins.AirPluginTool;
import com.torrotix.ud.client.EnvironmentClient;

import java.io.File;
import java.util.Properties;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class RemoveRedundantVersions {

	public static void main(String[] args) {
		int ERR_CODE = 8;
		try {
			// At least two command-line arguments are required; a shorter array throws inside the
			// try and leads to exit code 8.
			AirPluginTool apTool = new AirPluginTool(args[0], args[1]);
			Properties inputProperties = apTool.getStepProperties();
			
			// Only the text "true", ignoring case, turns on the dry run; an absent property
			// therefore runs the real removal.
			boolean isDryRun = Boolean.parseBoolean(inputProperties.getProperty("isDryRun"));
			String resourceId = inputProperties.getProperty("resourceId");
			String applicationName = inputProperties.getProperty("applicationName");
			String environmentName = inputProperties.getProperty("environmentName");
			String componentName = inputProperties.getProperty("componentName");
			String deployBasePath = inputProperties.getProperty("deployBasePath");
			
			// Validation exits on the first empty input, so later inputs are not checked in that
			// run.
			if (GenericHelper.isNullOrEmpty(applicationName)) {
				System.out.println(" [Error] Application name is either null or empty.");
				System.exit(ERR_CODE);
			}
			
			if (GenericHelper.isNullOrEmpty(environmentName)) {
				System.out.println(" [Error] Environment name is either null or empty.");
				System.exit(ERR_CODE);
			}
			
			if (GenericHelper.isNullOrEmpty(componentName)) {
				System.out.println(" [Error] Component name is either null or empty.");
				System.exit(ERR_CODE);
			}
			
			if (GenericHelper.isNullOrEmpty(deployBasePath)) {
				System.out.println(" [Error] Deploy base path is either null or empty.");
				System.exit(ERR_CODE);
			}
			
			String pathContainsVersions = DeploymentFilesHelper.getComponentPathInDeployBasePath(deployBasePath,resourceId,componentName);
			if (FileHelper.isDirectoryNotExist(pathContainsVersions)) {
				System.out.println(" [Error] Component directory does not exist - "+pathContainsVersions);
				System.exit(ERR_CODE);
			}
			
			EnvironmentClient envClient = UdClientHelper.getEnvironmentClient();
			// The dry-run flag is inverted for the call, so true is passed only when versions are
			// really to be removed.
			JSONArray versions = envClient.deleteRedundantVersions(environmentName, 
					applicationName,
					componentName,
					!isDryRun);
			int length = versions.length();
			
			System.out.println();
			System.out.println("Application : "+applicationName);
			System.out.println("Environment : "+environmentName);
			System.out.println("Component   : "+componentName);
			System.out.println();
			
			if (length > 0) {
				int counter = 0;
				if (isDryRun) {
					System.out.println("Versions to be removed:");
					System.out.println("-----------------------------------");
					for (int i=0;i<length;i++) {
						JSONObject version = versions.getJSONObject(i);
						// A version counts only when it is non-null and has a non-empty "name"
						// value.
						if ((null != version) && (version.has("name")) && (! GenericHelper.isNullOrEmpty(version.getString("name")))) {
							counter++;
							System.out.println(version.getString("name"));
						}
					}
				} else {
					for (int i=0;i<length;i++) {
						JSONObject version = versions.getJSONObject(i);
						if ((null != version) && (version.has("name")) && (! GenericHelper.isNullOrEmpty(version.getString("name")))) {
							String versionName = version.getString("name");
							System.out.println("Removed version:"+versionName);
							// The version path joins the component path and version name with the
							// platform separator, e.g. /base/comp and 2.1 give /base/comp/2.1.
							File versionPathToDel = new File(pathContainsVersions+File.separator+versionName);
							// The message above prints for every named version, while the counter
							// and cleanup apply only when that path is an existing directory.
							if (versionPathToDel.isDirectory()) {
								counter++;
								// The canonical path resolves relative parts such as ".." before
								// the directory is cleaned.
								FileHelper.cleanDirectory(versionPathToDel.getCanonicalPath());
							}
						}
					}
				}
				// The total counts listed names in a dry run but only cleaned directories in a
				// real run.
				System.out.println("\n Total number of redundant versions - "+counter);
			} else {
				System.out.println("No redundant versions to remove.");
			}
			System.exit(0);
		} catch (Exception e) {
			System.out.println("Error while removing redundant versions: "+e.getMessage());
			e.printStackTrace();
			System.exit(ERR_CODE);
		}
	}
}
