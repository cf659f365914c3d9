/*
 * Reads the agent's installed properties file once, when an instance is built, and answers three
 * MVS settings from it: sysout class, temporary unit and temporary volume serial. Each getter
 * returns an empty string rather than null when its key is absent.
 */
package com.ibm.torrotix.zos.common.util;

import com.ibm.urbancode.zos.common.util.SystemEnv;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class AgentInstalledProperties {

    private static final String CONF = "conf";
    private static final String AGENT = "agent";
    private static final String INSTALLED_PROPERTIES = "installed.properties";

    private static final String MVS_SYSOUT_CLASS = "mvs.sysoutclass";
    private static final String MVS_TEMP_UNIT = "mvs.tempunit";
    private static final String MVS_TEMP_VOLSER = "mvs.tempvolser";

    private static final String EMPTY_STRING = "";

    private final Properties installedProperties;

    public AgentInstalledProperties() {
        this.installedProperties = new Properties();

        // Example: with agent home /opt/agent on a slash-separated system this yields
        // /opt/agent/conf/agent/installed.properties.
        String pathToPropertiesFile = SystemEnv.getAgentHome() + File.separator + CONF + File.separator + AGENT
                + File.separator + INSTALLED_PROPERTIES;

        try (BufferedReader reader = Files.newBufferedReader(Paths.get(pathToPropertiesFile), StandardCharsets.UTF_8)) {
            this.installedProperties.load(reader);
        } catch (IOException e) {
            // Any read failure, including a missing file, aborts construction with an unchecked
            // exception that carries only the original message, not its cause.
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getSysoutClass() {
        return this.installedProperties.getProperty(MVS_SYSOUT_CLASS, EMPTY_STRING);
    }

    public String getTempUnit() {
        return this.installedProperties.getProperty(MVS_TEMP_UNIT, EMPTY_STRING);
    }

    public String getTempVolser() {
        return this.installedProperties.getProperty(MVS_TEMP_VOLSER, EMPTY_STRING);
    }

}
