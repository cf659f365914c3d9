/*
 * Reads the TSO and ISPF command step's properties. The command text, gateway path, service type
 * and profile are trimmed, and three flags are parsed as booleans. validate requires only the
 * commands and the gateway path to be non-empty. Service type and profile must exist as keys but
 * may be empty.
 */
package com.torrotix.air.plugin.inputs;

import java.util.Properties;

public class TsoIspfInputs {

    public static final String COMMANDS = "tsoCommand";
    public static final String ISPF_GATEWAY_PATH = "ispfGatewayPath";
    public static final String STOP_ON_FAIL = "stopOnFail";
    public static final String REUSE_SESSION = "reuseSession";
    public static final String SHOW_LOG = "showLog";
    public static final String SERVICE_TYPE = "serviceType";
    public static final String ISP_PROF = "ispProf";

    private final String commands;
    private final String ispfGatewayPath;
    private final boolean isStopOnFailSet;
    private final boolean isReuseSessionSet;
    private final boolean isShowLogSet;
    private final String serviceType;
    private final String ispProf;

    /**
     * Every key read through trim must be present, or the constructor throws NullPointerException.
     * The flags are parsed untrimmed, so an absent key or the text " true" gives false.
     */
    public TsoIspfInputs(final Properties inputProperties)
    {
        this.commands = inputProperties.getProperty(COMMANDS).trim();
        this.ispfGatewayPath = inputProperties.getProperty(ISPF_GATEWAY_PATH).trim();
        this.isStopOnFailSet = Boolean.parseBoolean(inputProperties.getProperty(STOP_ON_FAIL));
        this.isReuseSessionSet = Boolean.parseBoolean(inputProperties.getProperty(REUSE_SESSION));
        this.isShowLogSet = Boolean.parseBoolean(inputProperties.getProperty(SHOW_LOG));
        this.serviceType = inputProperties.getProperty(SERVICE_TYPE).trim();
        this.ispProf = inputProperties.getProperty(ISP_PROF).trim();
    }

    /**
     * Commands are checked before the gateway path, so when both are empty only the commands error
     * is reported.
     */
    public void validate()
    {
        InputsValidator.checkIfEmpty(this.commands, "TSO and ISPF commands");
        InputsValidator.checkIfEmpty(this.ispfGatewayPath, "ISPF Gateway Path");
    }

    public String getCommands() {
        return commands;
    }

    public String getIspfGatewayPath() {
        return ispfGatewayPath;
    }

    public boolean isStopOnFailSet() {
        return isStopOnFailSet;
    }

    public boolean isReuseSessionSet() {
        return isReuseSessionSet;
    }

    public boolean isShowLogSet() {
        return isShowLogSet;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getIspProf() {
        return ispProf;
    }
}
