/*
 * Compares the installed toolkit version, read from a properties file under the toolkit home, with
 * a given dotted version string. The public one-argument check reads the file and then delegates
 * to the two-argument comparison, which parses both strings as version.release.modification
 * integers and compares them field by field.
 */
package com.ibm.urbancode.zos.common.util;

import com.ibm.torrotix.zos.common.util.GenericHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class InstalledAgentVersion {
    private static final String TOOLKIT = "toolkit";
    private static final String INSTALLED_VERSION = "installed.version";
    private static final String CONF = "conf";
    private static final String PERIOD = "\\.";

    public static boolean isGreaterThanOrEqualTo(String agentVersionToCheck) throws IOException {
        return isGreaterThanOrEqualTo(getAgentToolkitVersion(), agentVersionToCheck);
    }

    /**
     * Compares the first three dot-separated fields as integers, most significant first, and looks
     * at a later field only when all earlier ones are equal. For example, 6.1.2 against 6.2.0
     * returns false at the release step, while 6.2.5 against 6.2.5 returns true. Fewer than three
     * fields throw ArrayIndexOutOfBoundsException and non-numeric fields throw
     * NumberFormatException; extra fields are ignored.
     */
    protected static boolean isGreaterThanOrEqualTo(String agentVersion, String agentVersionToCheck) {
        String[] agentVersionBits = agentVersion.split(PERIOD);
        int versionNumber = Integer.parseInt(agentVersionBits[0]);
        int releaseNumber = Integer.parseInt(agentVersionBits[1]);
        int modificationNumber = Integer.parseInt(agentVersionBits[2]);

        String[] checkAgentVersionBits = agentVersionToCheck.split(PERIOD);
        int checkVersionNumber = Integer.parseInt(checkAgentVersionBits[0]);
        int checkReleaseNumber = Integer.parseInt(checkAgentVersionBits[1]);
        int checkModificationNumber = Integer.parseInt(checkAgentVersionBits[2]);
        
        if (versionNumber > checkVersionNumber) {
            return true;
        } else if (versionNumber < checkVersionNumber) {
            return false;
        }
        
        if (releaseNumber > checkReleaseNumber) {
            return true;
        } else if (releaseNumber < checkReleaseNumber) {
            return false;
        }
        
        return modificationNumber >= checkModificationNumber;
    }

    /**
     * Reads BUZ_TOOLKIT_HOME/conf/toolkit/installed.version as a properties file and returns its
     * installed.version key. A null or empty value raises a RuntimeException, and a missing file
     * surfaces as an IOException from the reader.
     */
    private static String getAgentToolkitVersion() throws IOException {
        String toolkitBinaryVersionFilePath =
                        SystemEnv.getBuzToolkitHome() + File.separator + CONF + File.separator
                            + TOOLKIT + File.separator + INSTALLED_VERSION;

        File toolkitBinaryVersionFile = new File(toolkitBinaryVersionFilePath);
        Properties toolkitProp = new Properties();
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(toolkitBinaryVersionFile))) {
            toolkitProp.load(bufferedReader);
        }

        String installedVersion = toolkitProp.getProperty(INSTALLED_VERSION);
        if (!GenericHelper
                        .isNullOrEmpty(installedVersion)) {
            return installedVersion;
        } else {
            throw new RuntimeException("Unable to get toolkit version");
        }
    }
}
