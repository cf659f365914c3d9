/*
 * Runs a REXX dataset through the ISPF gateway as a TSO EX command and returns the gateway's
 * parsed response. Each execute call builds the command, wraps it in ISPF service input, sets the
 * gateway's environment from the toolkit home, the gateway binaries path and the dataset prefix,
 * and then runs it. The dataset is deleted afterwards whether the run succeeds or throws.
 */
package com.ibm.urbancode.zos.common.util;

import com.ibm.torrotix.zos.common.util.EnvVariableName;
import com.ibm.torrotix.zos.dataset.util.DatasetHelper;
import com.ibm.urbancode.zos.ispf.gateway.common.IspfGatewayExecutor;
import com.ibm.urbancode.zos.ispf.gateway.common.IspfGatewayXMLInput;
import com.ibm.urbancode.zos.ispf.gateway.common.IspfGatewayXMLResponse;
import com.ibm.urbancode.zos.ispf.gateway.common.ServiceType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RexxExecutor {
    private static final String TSO_EX = "TSO EX";
    private static final String SPACE = " ";
    private static final String SINGLE_QUOTE = "'";

    private final String dsnPrefix;
    private final String ispfGatewayBinariesPath;

    public RexxExecutor(String dsnPrefix, String ispfGatewayBinariesPath) {
        this.dsnPrefix = dsnPrefix;
        this.ispfGatewayBinariesPath = ispfGatewayBinariesPath;
    }
    
    /**
     * The finally block deletes rexxDataset even when building or running the command fails, so a
     * given dataset can be executed only once.
     */
    public IspfGatewayXMLResponse execute(String rexxDataset, String rexxArguments) throws Exception {
        try {
            //Build the string that will be used to run the Rexx dataset in the ISPF Gateway.
            String command = getCommandForIspfGateway(rexxDataset, rexxArguments);
            
            IspfGatewayXMLInput ispfGatewayXMLInput =
                    new IspfGatewayXMLInput(ServiceType.ISPF, command);
            IspfGatewayExecutor ispfGatewayExecutor = 
                    new IspfGatewayExecutor(ispfGatewayBinariesPath, ispfGatewayXMLInput);
            
            ispfGatewayExecutor.setEnvironmentVars(getEnvironmentVariables());
    
            return ispfGatewayExecutor.execute();
        } finally {
            DatasetHelper.deleteDataset(rexxDataset);
        }
    }

    /**
     * Wraps the dataset name and the argument string each in single quotes; for example, dataset
     * A.B with arguments X Y gives TSO EX 'A.B' 'X Y'.
     */
    private String getCommandForIspfGateway(String rexxDataset, String rexxArguments) {
        return TSO_EX + SPACE + SINGLE_QUOTE + rexxDataset + SINGLE_QUOTE + SPACE
                    + SINGLE_QUOTE + rexxArguments + SINGLE_QUOTE;
    }

    /**
     * PATH lists the toolkit conf directory first, then the gateway binaries, then the agent's
     * current PATH, so toolkit entries win when names clash.
     */
    private Map<String, String> getEnvironmentVariables() {
        Map<String, String> env = new HashMap<String, String>();
        env.put(EnvVariableName.ISPF_LOG_DIR, SystemEnv.getBuzToolkitHome() + "/var/log/ispf");
        env.put(EnvVariableName.PATH, SystemEnv.getBuzToolkitHome() + "/conf/toolkit" + File.pathSeparator
                                + ispfGatewayBinariesPath + File.pathSeparator + getCurrentEnvPath());
        env.put(EnvVariableName.CGI_ISPPREF, dsnPrefix);
        return env;
    }

    private String getCurrentEnvPath() {
        return (System.getenv(EnvVariableName.PATH) == null) ? "" : System.getenv(EnvVariableName.PATH);
    }
}
