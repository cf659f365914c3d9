/*
 * Looks up four installation directory variables in the process environment, which is captured
 * once when the class loads. Each getter returns the trimmed value, or throws
 * SystemEnvironmentVariableNotFoundException when the variable is absent.
 */
package com.ibm.urbancode.zos.common.util;

import java.util.Map;

public class SystemEnv {
    private static final Map<String, String> systemEnvironmentVariables = System.getenv();

    private static final String PLUGIN_HOME = "PLUGIN_HOME";
    private static final String BUZ_TOOLKIT_HOME = "BUZ_TOOLKIT_HOME";
    private static final String AGENT_BIN_HOME = "AGENT_BIN_HOME";
    private static final String AGENT_HOME = "AGENT_HOME";

    public static String getPluginHome() {
        return getEnvironmentVariable(PLUGIN_HOME);
    }
    
    public static String getBuzToolkitHome() {
        return getEnvironmentVariable(BUZ_TOOLKIT_HOME);
    }
    
    public static String getAgentBinHome() {
        return getEnvironmentVariable(AGENT_BIN_HOME);
    }
    
    public static String getAgentHome() {
        return getEnvironmentVariable(AGENT_HOME);
    }
    
    /**
     * Checking containsKey first turns a missing variable into a named exception; a variable set
     * to an empty string passes the check and returns an empty string.
     */
    private static String getEnvironmentVariable(String variableName) {
        if (!systemEnvironmentVariables.containsKey(variableName)){
            throw new SystemEnvironmentVariableNotFoundException("Environment Variable "
                                            + variableName + " not found.");
        }
        
        return systemEnvironmentVariables.get(variableName).trim();
    }
}
