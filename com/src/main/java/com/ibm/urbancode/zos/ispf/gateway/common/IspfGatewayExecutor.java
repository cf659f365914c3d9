/*
 * Runs the gateway program as a child process. The request XML goes in on standard input and
 * standard output is collected in memory. The exit status must be zero before the collected bytes
 * are parsed into a response.
 */
package com.ibm.urbancode.zos.ispf.gateway.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Runs the gateway executable ISPZXML from the gateway folder with the given variables, writes
 * the request to its standard input and parses the response from its standard output.
 */
public class IspfGatewayExecutor {

    private static final String GATEWAY_EXECUTABLE = "ISPZXML";

    private final String gatewayBinPath;
    private final IspfGatewayXMLInput input;
    private final Map<String, String> environmentVars = new HashMap<String, String>();

    public IspfGatewayExecutor(String gatewayBinPath, IspfGatewayXMLInput input) {
        this.gatewayBinPath = gatewayBinPath;
        this.input = input;
    }

    /**
     * Adds to the variables set earlier and overwrites any with the same name; at start they are
     * laid over the inherited environment.
     */
    public void setEnvironmentVars(Map<String, String> environmentVars) {
        this.environmentVars.putAll(environmentVars);
    }

    public IspfGatewayXMLResponse execute() throws IOException, ParserConfigurationException, InterruptedException, SAXException {
        ProcessBuilder processBuilder = new ProcessBuilder(new File(gatewayBinPath, GATEWAY_EXECUTABLE).getPath());
        processBuilder.environment().putAll(environmentVars);
        // Only standard output forms the response; error output goes straight to this process's
        // own error stream.
        processBuilder.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process process = processBuilder.start();
        // Closing standard input marks the end of the request for the child process.
        try (OutputStream request = process.getOutputStream()) {
            request.write(input.toXml().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        try (InputStream output = process.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int count; (count = output.read(buffer)) != -1; ) {
                response.write(buffer, 0, count);
            }
        }
        // Waits only after the output reaches end of stream, so the whole response is read before
        // the status is checked.
        int exitStatus = process.waitFor();
        if (exitStatus != 0) {
            throw new IOException("ISPF Gateway ended with exit status " + exitStatus + ": "
                    + new String(response.toByteArray(), StandardCharsets.UTF_8));
        }
        return new IspfGatewayXMLResponse(response.toByteArray());
    }
}
