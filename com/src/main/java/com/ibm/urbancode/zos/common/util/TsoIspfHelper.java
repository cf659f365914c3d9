/*
 * Runs one TSO or ISPF command through the ISPF gateway and keeps the results for later reading.
 * The constructor fixes the gateway path, session reuse, service type and ISPF profile from the
 * plugin inputs. runCommand clears the previous results, runs the gateway and fills the output
 * text, operations log, return code and reason code, which the getters then return. Because
 * results live in instance fields, each runCommand replaces the one before it.
 */
package com.ibm.urbancode.zos.common.util;

import com.ibm.urbancode.zos.ispf.gateway.common.IspfGatewayExecutor;
import com.ibm.urbancode.zos.ispf.gateway.common.IspfGatewayXMLInput;
import com.ibm.urbancode.zos.ispf.gateway.common.IspfGatewayXMLResponse;
import com.ibm.urbancode.zos.ispf.gateway.common.ServiceType;
import com.ibm.urbancode.zos.ispf.gateway.common.Session;
import com.torrotix.air.plugin.inputs.TsoIspfInputs;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class TsoIspfHelper {
    private static final String ISPF_RETURN_CODE_TEXT = "The initially invoked CLIST ended with a return code = ";
    private static final String PATH = "PATH";

    private final Session session;
    private final String ispfGatewayPath;
    private final ServiceType serviceType;
    private final String ispProf;
    private String outputText;
    private int returnCode;
    private String reasonCode;
    private String operationsLog;

    
    /**
     * valueOf throws IllegalArgumentException when the service type string does not exactly match
     * the name of a ServiceType constant.
     */
    public TsoIspfHelper(TsoIspfInputs tsoIspfInputs) {
        ispfGatewayPath = tsoIspfInputs.getIspfGatewayPath();
        session = tsoIspfInputs.isReuseSessionSet() ? Session.REUSE : Session.NONE;
        serviceType = ServiceType.valueOf(tsoIspfInputs.getServiceType());
        ispProf = tsoIspfInputs.getIspProf();
    }
    
    public int getReturnCode() {
        return returnCode;
    }
    
    public String getServiceType() {
        return serviceType.toString();
    }
    
    public String getReasonCode() {
        return reasonCode;
    }
    
    public String getOutputText() {
        return outputText;
    }

    public String getOperationsLog() {
        return operationsLog;
    }
    
    /**
     * Resets the result fields first, so values from an earlier run never carry into this one. The
     * gateway path is appended to the inherited PATH, so its binaries are found after any existing
     * entries.
     */
    public void runCommand(String command) throws IOException, ParserConfigurationException, InterruptedException, SAXException {
        initializeOutputFields();
        
        HashMap<String, String> environmentVariables = new HashMap<String, String>();
        environmentVariables.put(PATH, System.getenv(PATH) + File.pathSeparator + ispfGatewayPath);
        
        IspfGatewayExecutor ispfGatewayExecutor = new IspfGatewayExecutor(ispfGatewayPath, getIspfGatewayInput(command));
        ispfGatewayExecutor.setEnvironmentVars(environmentVariables);
        
        executeCommandUsingIspfGateway(ispfGatewayExecutor);
    }

    private void initializeOutputFields() {
        outputText = "";
        operationsLog = "";
        returnCode = 0;
        reasonCode = "";
    }

    /**
     * Only ISPF commands receive the ISPF profile; TSO input carries just the command and the
     * session setting.
     */
    private IspfGatewayXMLInput getIspfGatewayInput(String command) {
        IspfGatewayXMLInput ispfGatewayXMLInput = new IspfGatewayXMLInput(serviceType, command);
        ispfGatewayXMLInput.setSession(session);

        if (serviceType == ServiceType.ISPF) {
            ispfGatewayXMLInput.setIspProf(ispProf);
        }

        return ispfGatewayXMLInput;
    }

    /**
     * Both service types keep the operations log. Any other service type leaves the output text
     * and the codes at their reset values.
     */
    private void executeCommandUsingIspfGateway(IspfGatewayExecutor ispfGatewayExecutor)
                    throws IOException, ParserConfigurationException, InterruptedException, SAXException {

        IspfGatewayXMLResponse ispfGatewayXMLResponse = ispfGatewayExecutor.execute();
        operationsLog = ispfGatewayXMLResponse.getOperationsLog();

        if (serviceType ==  ServiceType.TSO) {
            processTsoCommandOutput(ispfGatewayXMLResponse);
        } else if (serviceType == ServiceType.ISPF) {
            processIspfCommandOutput(ispfGatewayXMLResponse);
        }
    }

    /**
     * A positive gateway return code gathers the reason codes, each followed by the platform line
     * separator; for example, codes A and B give A, separator, B, separator.
     */
    private void processIspfCommandOutput(IspfGatewayXMLResponse ispfGatewayXMLResponse) {
        outputText = ispfGatewayXMLResponse.getOutputText();

        returnCode = Integer.parseInt(ispfGatewayXMLResponse.getReturnCode());
        
        if (returnCode > 0) {
            
            StringBuilder stringBuilder = new StringBuilder();
            
            for (String reasonCode : ispfGatewayXMLResponse.getReasonCodeList()) {
                stringBuilder.append(reasonCode).append(System.lineSeparator());
            }
            
            reasonCode = stringBuilder.toString();
        } else {
            // A zero gateway code can still hide a failure. The CLIST's own code is then read from
            // the text after the marker; everything after it must be a single integer, or parsing
            // fails. A marker at the very start of the text is read too.
            int errorTextIndex = outputText.indexOf(ISPF_RETURN_CODE_TEXT);
            
            if (errorTextIndex >= 0) {
                int returnCodeTextIndex = errorTextIndex + ISPF_RETURN_CODE_TEXT.length();
                returnCode = Integer.parseInt(outputText.substring(returnCodeTextIndex).trim());
            }
        }
    }

    /**
     * TSO results set only the output text, so the return code stays 0 and the reason code stays
     * empty.
     */
    private void processTsoCommandOutput(IspfGatewayXMLResponse ispfGatewayXMLResponse) {
        outputText = ispfGatewayXMLResponse.getOutputText();    
    }

    public boolean isServiceTypeIspf() {
        return serviceType == ServiceType.ISPF;
    }
}
