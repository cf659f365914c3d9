/*
 * Tests TsoIspf, which runs each line of tsoCommand in order through the ISPF gateway at the
 * stubs.bin path and prints what each line returns. The run helper sets the commands, service
 * type, stopOnFail and showLog flags, and returns the printed text with the exit code in code[0].
 * Without stopOnFail a failing earlier line is reported but the last command decides the result.
 * With stopOnFail the first failure ends the run, and the lines not yet run are listed.
 */
package com.torrotix.air.plugin.command;

import static com.torrotix.air.plugin.TestCatalog.printed;
import static com.torrotix.air.plugin.TestCatalog.properties;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class TsoIspfTest {

    /**
     * Holds the exit code of the latest run; each call overwrites it.
     */
    private final int[] code = new int[1];

    private String run(String commands, String service, boolean stopOnFail, boolean showLog) throws Exception {
        Properties in = properties("tsoCommand", commands, "ispfGatewayPath", System.getProperty("stubs.bin"),
                "stopOnFail", String.valueOf(stopOnFail), "reuseSession", "false", "showLog", String.valueOf(showLog),
                "serviceType", service, "ispProf", "");
        return printed(code, () -> new TsoIspf(in, new Properties()).execute());
    }

    @Test
    void runsEachLineInOrderAndTheLastCommandDecides() throws Exception {
        // The blank and whitespace-only lines between the two echoes do not fail the run, and the
        // two outputs appear in order.
        String printed = run("echo first\n\n  \necho second", "TSO", false, true);
        assertEquals(0, code[0]);
        assertTrue(printed.indexOf("first") < printed.indexOf("second"), printed);
        // showLog is true here, which adds the gateway operations log; the second run has it false
        // and prints none.
        assertTrue(printed.contains("ISPF Gateway operations log"));

        // exit 3 fails the first line, yet echo fine ends the run with code 0.
        printed = run("echo broken; exit 3\necho fine", "ISPF", false, false);
        assertEquals(0, code[0]);
        assertTrue(printed.contains("ISPF Gateway call failed with return code: 3"), printed);
        assertTrue(printed.contains("Command ended with exit status 3"));
        assertFalse(printed.contains("operations log"));
    }

    @Test
    void stopOnFailListsTheCommandsNotRun() throws Exception {
        String printed = run("exit 4\necho never", "ISPF", true, false);
        assertEquals(1, code[0]);
        assertTrue(printed.contains("Following commands are not executed because Stop On Fail is set to true.\necho never"), printed);
        // The skipped line is listed in the message but never sent as an ISPF command.
        assertFalse(printed.contains("ISPF command: \necho never"));

        // The shell line exits 0, yet the printed CLIST return code of 8 fails the step.
        run("echo 'The initially invoked CLIST ended with a return code = 8'\necho never", "ISPF", true, false);
        assertEquals(1, code[0], "the CLIST's code at the start of the output fails the command");
    }

    @Test
    void unknownServiceAndEmptyCommandsFail() throws Exception {
        // JES is not a constant of the service enum, so the lookup throws, its message is printed,
        // and the code is 1.
        assertTrue(run("echo x", "JES", false, false).contains("No enum constant"));
        assertEquals(1, code[0]);
        // Input made only of spaces counts as having no commands.
        assertTrue(run("  ", "TSO", false, false).contains("TSO and ISPF commands cannot be empty."));
        assertEquals(1, code[0]);
    }
}
