/*
 * Command-line step that asks the deployment server's environment client to remove every version
 * of one component in one environment, then cleans the matching directories on disk. It reads step
 * properties through AirPluginTool and stops with exit code 8 at the first missing input or when
 * the component directory is absent. Otherwise it prints a header and one line per returned
 * version name. In a dry run it only lists the names; in a real run it cleans each version's
 * directory under the component path. Any exception ends the process with code 8, and a normal
 * finish ends it with 0.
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

public class RemoveAllVersions {

	public static void main(String[] args) {
		int ERR_CODE = 8;
		try {
			// args[0] and args[1] go straight to AirPluginTool, so at least two arguments are
			// needed; fewer throw inside the try and exit with 8.
			AirPluginTool apTool = new AirPluginTool(args[0], args[1]);
			Properties inputProperties = apTool.getStepProperties();
			
			// Boolean.parseBoolean is true only for "true" in any case, so a missing or other
			// value means a real removal, not a dry run.
			boolean isDryRun = Boolean.parseBoolean(inputProperties.getProperty("isDryRun"));
			String resourceId = inputProperties.getProperty("resourceId");
			String applicationName = inputProperties.getProperty("applicationName");
			String environmentName = inputProperties.getProperty("environmentName");
			String componentName = inputProperties.getProperty("componentName");
			String deployBasePath = inputProperties.getProperty("deployBasePath");
			
			// Each check exits at once, so only the first missing input is reported.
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
			// The last argument is the negation of the dry-run flag: a dry run passes false and a
			// real run passes true.
			JSONArray versions = envClient.deleteAllVersions(environmentName, 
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
						// Entries that are null, lack a name or have an empty name are skipped and
						// not counted.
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
							// The directory is the component path, the separator and the version
							// name, e.g. /base/comp with version 1.0 gives /base/comp/1.0.
							File versionPathToDel = new File(pathContainsVersions+File.separator+versionName);
							// The removal line prints for every named entry, but counting and
							// cleanup happen only when that directory exists.
							if (versionPathToDel.isDirectory()) {
								counter++;
								FileHelper.cleanDirectory(versionPathToDel.getCanonicalPath());
							}
						}
					}
				}
				// In a dry run this counts every listed name; in a real run it counts only
				// directories cleaned, so it can be lower than the lines printed.
				System.out.println("\n Total number of versions - "+counter);
			} else {
				System.out.println("No versions to remove");
			}
			System.exit(0);
		} catch (Exception e) {
			System.out.println("Error while removing all versions: "+e.getMessage());
			e.printStackTrace();
			System.exit(ERR_CODE);
		}
	}
}
