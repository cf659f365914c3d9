/*
 * Builds the paths of two REXX scripts that sit directly in the plugin home directory, taken from
 * the PLUGIN_HOME environment variable, which SystemEnv reads and trims.
 */
package com.ibm.urbancode.zos.common.util;

import java.io.File;

public final class PluginFilesHelper {
    private static final String STATS_UPDATER_REXX = "StatsUpdater.rexx";
    private static final String DEPLOYMENT_REXX = "Deployment.rexx";

    private PluginFilesHelper() {
    }
    
    public static String getDeploymentRexxFilePath() {
        return SystemEnv.getPluginHome() + File.separator + DEPLOYMENT_REXX;
    }
    
    public static String getStatsUpdaterRexxFilePath() {
        return SystemEnv.getPluginHome() + File.separator + STATS_UPDATER_REXX;
    }
}
