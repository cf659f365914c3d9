/*
 * Holds the connection and job-monitoring settings read from a Properties object. Instances come
 * only from getValidatedInputs, which builds the object and then validates it, so no caller sees
 * an unchecked instance. Exactly one authentication method is chosen from two boolean flags. The
 * timeout, output, cut-off and maximum return-code values are kept as trimmed strings and are not
 * checked here.
 */
package com.torrotix.air.plugin.command.jcl;

import com.torrotix.air.plugin.inputs.InputsValidator;

import java.util.Properties;

public class JmonInputs {

    public static final String USERID = "userid";
    public static final String HOSTNAME = "hostname";
    public static final String PASSWORD = "password";
    public static final String PORT = "port";
    public static final String USE_PASSTICKET = "usePassticket";
    public static final String USE_RUN_ID = "useRunId";
    public static final String IRRRACF_LIBRARY_PATH = "irrracfLibraryPath";
    public static final String TIMEOUT = "timeout";
    public static final String SHOW_OUTPUT = "showOutput";
    public static final String CUT_OFF = "cutOff";
    public static final String MAX_RC = "maxRC";
    
    private final String hostname;
    private final String userid;
    private final String password;
    private final String port;
    private final String irrracfLibraryPath;
    private final AuthenticationMethod authenticationMethod;
    private final String timeout;
    private final String showOutput;
    /**
     * Filled from the "cutOff" property, not from a key of the same name.
     */
    private final String maxLines;
    private final String maxRC;

    /**
     * Every property read here must be present, since each value is trimmed and a missing key
     * throws NullPointerException.
     */
    private JmonInputs(Properties inputProperties) {
        hostname = inputProperties.getProperty(HOSTNAME).trim();
        // Trimmed before upper-casing, so " ibmuser " is stored as "IBMUSER".
        userid = inputProperties.getProperty(USERID).trim().toUpperCase();
        password = inputProperties.getProperty(PASSWORD).trim();
        port = inputProperties.getProperty(PORT).trim();
        irrracfLibraryPath = inputProperties.getProperty(IRRRACF_LIBRARY_PATH).trim();
        boolean usePassTicket = Boolean.parseBoolean(inputProperties.getProperty(USE_PASSTICKET).trim());
        boolean useRunId = Boolean.parseBoolean(inputProperties.getProperty(USE_RUN_ID).trim());
        
        // Run ID takes precedence over PassTicket: with both flags "true" the method is RUN_ID,
        // and with neither it falls back to PASSWORD.
        if (useRunId) {
            authenticationMethod = AuthenticationMethod.RUN_ID;
        } else if (usePassTicket) {
            authenticationMethod = AuthenticationMethod.PASS_TICKET;
        } else {
            authenticationMethod = AuthenticationMethod.PASSWORD;
        }
        
        timeout = inputProperties.getProperty(TIMEOUT).trim();
        showOutput = inputProperties.getProperty(SHOW_OUTPUT).trim();
        maxLines = inputProperties.getProperty(CUT_OFF).trim();
        maxRC = inputProperties.getProperty(MAX_RC).trim();
    }
    
    /**
     * Validation runs before the instance is returned, so an invalid input surfaces as an
     * exception from this factory.
     */
    public static JmonInputs getValidatedInputs(Properties inputProperties) {
        JmonInputs jmonInputs = new JmonInputs(inputProperties);
        jmonInputs.validate();
        return jmonInputs;
    }

    /**
     * Host name and port are always required. User ID and password are required only for password
     * login, and user ID and library path only for PassTicket. Run ID requires none of them.
     */
    private void validate() {
        InputsValidator.checkIfEmpty(hostname, "Host Name");
        InputsValidator.checkIfEmpty(port, "Port");
        
        if (isUsePassword()) {
            InputsValidator.checkIfEmpty(userid, "User ID");
            InputsValidator.checkIfEmpty(password, "Password");
        }

        if (isUsePassTicket()) {
            InputsValidator.checkIfEmpty(userid, "User ID");
            InputsValidator.checkIfEmpty(irrracfLibraryPath, "IRRRacf Native Library Path");
        }
    }

    public String getHostname() {
        return hostname;
    }

    public String getUserid() {
        return userid;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }

    public String getIrrracfLibraryPath() {
        return irrracfLibraryPath;
    }

    public boolean isUseRunId() {
        return authenticationMethod == AuthenticationMethod.RUN_ID;
    }
    
    public boolean isUsePassTicket() {
        return authenticationMethod == AuthenticationMethod.PASS_TICKET;
    }

    public boolean isUsePassword() {
        return authenticationMethod == AuthenticationMethod.PASSWORD;
    }
    
    /**
     * A single stored value keeps isUseRunId, isUsePassTicket and isUsePassword mutually
     * exclusive, with exactly one of them true.
     */
    private enum AuthenticationMethod {
        RUN_ID,
        PASSWORD,
        PASS_TICKET
    }

    public String getTimeout() {
        return timeout;
    }

    public String getShowOutput() {
        return showOutput;
    }

    public String getMaxLines() {
        return maxLines;
    }
    
    public String getMaxRC() {
        return maxRC;
    }
}
