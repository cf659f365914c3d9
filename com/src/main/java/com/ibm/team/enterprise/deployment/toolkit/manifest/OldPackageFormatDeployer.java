/*
 * Runs the older package deployment as one external ISPF script call. The manifest, working
 * directory, archive name, container mapper, trace flag, temp prefix and agent-installed settings
 * are passed as positional arguments. deploy starts the process, closes its stdin, gathers stdout
 * and stderr concurrently and waits for the exit code. It then prints the output, and on a
 * positive code also prints stderr and a hint before ending the JVM.
 */
package com.ibm.team.enterprise.deployment.toolkit.manifest;

import com.ibm.torrotix.zos.common.util.AgentFilesHelper;
import com.ibm.torrotix.zos.common.util.AgentInstalledProperties;
import com.ibm.torrotix.zos.common.util.Console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class OldPackageFormatDeployer {

    private final String containerMapperFilePath;
    private final String zosToolkitTraceOn;
    private final String tempDsnPrefix;
    /**
     * Shared by all instances and read only for the sysout class, temp unit and temp volser when
     * the argument list is built.
     */
    private static final AgentInstalledProperties agentInstalledProperties = new AgentInstalledProperties();

    public OldPackageFormatDeployer(String containerMapperFilePath, String isTraceOn, String tempDsnPrefix) {
        this.containerMapperFilePath = containerMapperFilePath;
        this.zosToolkitTraceOn = isTraceOn;
        this.tempDsnPrefix = tempDsnPrefix;
    }

    public int deploy(String manifestFilePath, String componentVersionWorkingDir) throws IOException, InterruptedException, ExecutionException {

        ProcessBuilder processBuilder = new ProcessBuilder(getCommandArguments(manifestFilePath, componentVersionWorkingDir));

        Process deployPdsProcess = processBuilder.start();
        // Closing stdin at once means any read the child makes from it sees end of file instead of
        // waiting.
        deployPdsProcess.getOutputStream().close();

        // Stderr is read on a thread of its own while stdout is read here, so a child that fills
        // the stderr pipe first cannot block both processes.
        FutureTask<StringBuilder> errorReader = new FutureTask<>(() -> readResponse(deployPdsProcess.getErrorStream()));
        new Thread(errorReader).start();
        StringBuilder processResponse = readResponse(deployPdsProcess.getInputStream());
        // get blocks until the stderr thread reaches end of stream; an IOException there comes
        // back wrapped in ExecutionException.
        StringBuilder errorResponse = errorReader.get();

        int exitCode = deployPdsProcess.waitFor();
        Console.printProcessOutput(processResponse);

        if (exitCode > 0) {
            Console.printProcessOutput(errorResponse);
            Console.printProcessOutput("The deployment failed to complete. Look at the CDATA section in previous messages for the failure reason. Check for REASON-CODE entries if they exist.");
            // Exit at this point.
            System.exit(1);
        }

        System.out.println();

        // Only zero or a negative code gets here, since positive codes exit above.
        return exitCode;

    }

    private String[] getCommandArguments(String manifestFilePath, String componentVersionWorkingDir) {

        String uninstallFile = "";

        // The called script reads these by position, so the empty uninstall file and the empty
        // entry after the temp prefix keep the later values in their slots.
        return new String[]{AgentFilesHelper.getStartIspfScriptPath() ,
                "BUZDEPZP",
                manifestFilePath,
                componentVersionWorkingDir,
                "package.zip",
                containerMapperFilePath,
                "6.2.0",
                "5.0.2",
                uninstallFile,
                zosToolkitTraceOn,
                tempDsnPrefix,
                "",
                agentInstalledProperties.getSysoutClass() ,
                agentInstalledProperties.getTempUnit(),
                agentInstalledProperties.getTempVolser()};
    }

    private StringBuilder readResponse(InputStream stream) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();

        // Uses the platform default charset, and every line gets the system line separator, so
        // nonempty output ends with one.
        try(BufferedReader errorStreamReader = new BufferedReader(new InputStreamReader(stream))){

            String responseLine;
            while ((responseLine = errorStreamReader.readLine()) != null) {
                stringBuilder.append(responseLine).append(System.lineSeparator());
            }
        }

        return stringBuilder;
    }

}
