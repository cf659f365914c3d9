package com.ibm.torrotix.zos.common.util;

import com.ibm.urbancode.zos.common.util.SystemEnv;

import java.io.File;

public final class AgentFilesHelper {

    private static final String BIN_DIRECTORY = "bin";
    private static final String CHECK_ACCESS_EXE = "checkaccess";
    private static final String AUTH_DIRECTORY = "auth";

    private AgentFilesHelper() {
        
    }

    /**
     * Method returns absolute path to "startispf.sh" script.
     *
     * @return File path to start ispf script.
     */
    public static String getStartIspfScriptPath() {
        // The script is resolved under the toolkit home's bin directory, not the agent's bin
        // directory.
        return SystemEnv.getBuzToolkitHome() + File.separator + BIN_DIRECTORY + File.separator +"startispf.sh";
    }

    /**
     * Method returns absolute path to checkaccess exec.
     *
     * @return Absolute path to checkaccess exec.
     */
    public static String getCheckAccessExecPath() {
        // Built from the agent bin home plus the auth subdirectory, e.g.
        // <agentBin>/auth/checkaccess.
        return SystemEnv.getAgentBinHome() + File.separator + AUTH_DIRECTORY + File.separator + CHECK_ACCESS_EXE;
    }

}
