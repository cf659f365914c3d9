/*
 * Checks whether the current OS user can write to the ISPF Gateway's working locations, and prints
 * warnings to standard output when they cannot. The entry point builds the path
 * AGENT_HOME/conf/toolkit/ISPZXENV and reads the ISPF directory from that file. It then checks
 * three locations in order: that directory, its WORKAREA subdirectory, and the user's .last file.
 * Problems are reported only as printed warnings, and nothing is returned.
 */
package com.ibm.team.enterprise.automation.ispf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.commons.lang3.StringUtils;

public final class IspfPermissionsChecker {

    private IspfPermissionsChecker() {
    }

    private final static String CONF_DIRECTORY = "conf";
    private final static String TOOLKIT_DIRECTORY = "toolkit";
    private final static String ISPZXENV_FILE = "ISPZXENV";
    private final static String WORK_AREA_DIRECTORY = "WORKAREA";
    private final static String DOT_LAST_FILE_EXTENSION = ".last";
    /**
     * Read once, when the class loads; it is used both in warnings and to build the .last file
     * name.
     */
    private final static String USER_NAME = System.getProperty("user.name");
    private final static String EQUALS_OPERATOR = "=";
    private final static String STRIP_CHARS = " '\"";
    /**
     * Must match the whole trimmed line, so "CGI_ISPWORK = '/u/ispf'" matches, with spaces allowed
     * before the equals sign.
     */
    private final static String CGI_ISPWORK_REGEX = "CGI_ISPWORK(\\s)*(=).+";
    private final static String AGENT_HOME = "AGENT_HOME";

    public static void checkDirectoryFilePermissions() {
        String ispfDirPath = null;

        File ispzxenvFile = new File(System.getenv(AGENT_HOME).trim() + File.separator + CONF_DIRECTORY + File.separator + TOOLKIT_DIRECTORY + File.separator + ISPZXENV_FILE);
        if (ispzxenvFile.isFile()) {
            ispfDirPath = determineIspfDir(ispzxenvFile);
        } else {
            System.out.println("WARNING: " + ispzxenvFile + " does not exist for ISPF Gateway");
        }

        if (ispfDirPath != null) {
            checkPermissions(ispfDirPath);
        } else {
            System.out.println("WARNING: Couldn't able to determine ISPF path from file " + ispzxenvFile + " for permissions check");
        }

    }

    private static String determineIspfDir(File ispzxenvFile) {
        try (BufferedReader reader = new BufferedReader(new FileReader(ispzxenvFile))) {
            String line;
            // Returns on the first matching line, so any later CGI_ISPWORK lines are ignored; null
            // means no line matched or reading failed.
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.matches(CGI_ISPWORK_REGEX)) {
                    // Takes everything after the first equals sign, giving " '/u/ispf'", which
                    // stripping reduces to /u/ispf.
                    String cgiIspWorkValue = line.substring(line.indexOf(EQUALS_OPERATOR) + 1);
                    return StringUtils.strip(cgiIspWorkValue, STRIP_CHARS);
                }
            }
        } catch (Exception e) {
            System.out.println("WARNING: Exception while reading file " + ispzxenvFile);
        }
        return null;
    }

    private static void checkPermissions(String ispfDirPath) {
        checkIspfDirectoryPermissions(ispfDirPath);
        checkIspfWorkDirectoryPermissions(ispfDirPath);
        checkLastFilePermissions(ispfDirPath);
    }

    private static void checkIspfDirectoryPermissions(String ispfDirPath) {
        File ispfDir = new File(ispfDirPath);
        // Only an existing directory is checked, so a missing path produces no warning.
        if (ispfDir.isDirectory() && !ispfDir.canWrite()) {
            System.out.println("WARNING : User '" + USER_NAME + "' do not have write permission to directory " + ispfDir);
        }
    }

    private static void checkIspfWorkDirectoryPermissions(String ispfDirPath) {
        File ispfWorkAreaDir = new File(ispfDirPath + File.separator + WORK_AREA_DIRECTORY);
        if (ispfWorkAreaDir.isDirectory() && !ispfWorkAreaDir.canWrite()) {
            System.out.println("WARNING : User '" + USER_NAME + "' do not have write permission to directory " + ispfWorkAreaDir);
        }
    }

    private static void checkLastFilePermissions(String ispfDirPath) {
        // For user ibmuser this is <ispfDir>/WORKAREA/ibmuser.last.
        File ispfLastFile = new File(ispfDirPath + File.separator + WORK_AREA_DIRECTORY + File.separator + USER_NAME + DOT_LAST_FILE_EXTENSION);
        if (ispfLastFile.isFile() && !ispfLastFile.canWrite()) {
            System.out.println("WARNING: User '" + USER_NAME + "' do not have write permission to file " + ispfLastFile);
        }
    }
}
