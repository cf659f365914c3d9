/*
 * Runs a block of TSO or ISPF command lines one at a time through a TsoIspfHelper built from the
 * validated inputs, and echoes each command and its output to standard out. The text is read line
 * by line and blank lines are skipped. After each command the helper's return code decides whether
 * the run counts as failed. With stop-on-fail set, the first failure lists the remaining lines as
 * skipped instead of running them.
 */
package com.torrotix.air.plugin.command;

import com.ibm.urbancode.zos.common.util.TsoIspfHelper;
import com.torrotix.air.plugin.inputs.TsoIspfInputs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class TsoIspf {
    private final Properties inputProperties;

    public TsoIspf(final Properties inputProperties, final Properties outputProperties) {
        this.inputProperties = inputProperties;
    }

    /**
     * Returns 1 when validation or any step throws, or when the last command actually run had a
     * return code above zero. With stop-on-fail off, a later success overwrites an earlier
     * failure, so commands with rc 8 then rc 0 yield 0.
     */
    public int execute()  {
        try {
            TsoIspfInputs pluginInputs = new TsoIspfInputs(this.inputProperties);
            pluginInputs.validate();
            TsoIspfHelper tsoIspfHelper = new TsoIspfHelper(pluginInputs);

            boolean isCommandFailed = false;
            try (BufferedReader reader = new BufferedReader(new StringReader(pluginInputs.getCommands()))) {
                String commandLine;
                while ((commandLine = reader.readLine()) != null) {
                    // Whitespace-only lines neither run nor touch isCommandFailed, so the flag
                    // keeps the result of the last non-empty command.
                    if (isLineNotEmpty(commandLine)) {
                        runCommand(commandLine, tsoIspfHelper, pluginInputs.isShowLogSet());
                        isCommandFailed = tsoIspfHelper.getReturnCode() > 0;
                    }

                    // printSkippedCommands drains the reader, so the next readLine returns null
                    // and the loop ends without running anything else.
                    if (isCommandFailed && pluginInputs.isStopOnFailSet()) {
                        printSkippedCommands(reader);
                    }
                }
            }

            return isCommandFailed ? 1 : 0;
        } catch (final Exception e) {
            System.out.println("Error executing TSO/ISPF command: "+e.getMessage());
            e.printStackTrace();
        }
        return 1;
    }

    private boolean isLineNotEmpty(String line) {
        return !line.trim().isEmpty();
    }

    private static void runCommand(String command, TsoIspfHelper tsoIspfHelper, boolean isShowLogSet) throws IOException, ParserConfigurationException, InterruptedException, SAXException {
        System.out.println("===============================");
        System.out.println(tsoIspfHelper.getServiceType()+" command: ");
        System.out.println(command);

        tsoIspfHelper.runCommand(command);

        System.out.println("===============================");
        System.out.println("Command output: ");

        if (tsoIspfHelper.isServiceTypeIspf() && tsoIspfHelper.getReturnCode() > 0) {
            System.out.println("ISPF Gateway call failed with return code: " + tsoIspfHelper.getReturnCode());
            System.out.println(tsoIspfHelper.getReasonCode());
        }
        System.out.println(tsoIspfHelper.getOutputText());

        if (isShowLogSet) {
            System.out.println("===============================");
            System.out.println("ISPF Gateway operations log");
            System.out.println(tsoIspfHelper.getOperationsLog());
        }

        System.out.println("===============================");
        System.out.println();
    }


    /**
     * Prints the header only if at least one line remains, then echoes every remaining line, blank
     * ones included, and leaves the reader at its end.
     */
    private void printSkippedCommands(BufferedReader reader) throws
            IOException {
        String commandLine;
        if ((commandLine = reader.readLine()) != null) {
            System.out.println(
                    "Following commands are not executed because Stop On Fail is set to true.");
            System.out.println(commandLine);

            while ((commandLine = reader.readLine()) != null) {
                System.out.println(commandLine);
            }
        }
    }
}
