/*
 * Runs SubmitJob and WaitForJob against a JobMonitorServer that is created before each test and
 * stopped after it, so job numbers restart per test and a second submission becomes JOB00002. jmon
 * builds the connection and output settings both commands share, taking the port from the server;
 * submit layers the JCL inputs on top. Tests assert on the console text captured by printed, the
 * status in code[0] and the Job properties written to out.
 */
package com.torrotix.air.plugin.command.jcl;

import static com.torrotix.air.plugin.TestCatalog.printed;
import static com.torrotix.air.plugin.TestCatalog.properties;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotix.jes.server.JobMonitorServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JobStepsTest {

    @TempDir
    Path dir;

    private JobMonitorServer server;
    private final Properties out = new Properties();
    private final int[] code = new int[1];

    @BeforeEach
    void start() throws Exception {
        // Given port 0; the port actually used is read back through getPort when the inputs are
        // built.
        server = new JobMonitorServer(0);
        Files.writeString(dir.resolve("stdOut.txt"), "one\ntwo\n");
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    /**
     * Applies more as name-value pairs after the defaults, so a later pair overrides a default, as
     * cutOff 1 does; an odd count of arguments throws at more[i + 1].
     */
    private Properties jmon(String... more) {
        Properties in = properties("userid", "dev1", "hostname", "localhost", "password", "secret",
                "port", String.valueOf(server.getPort()), "usePassticket", "false", "useRunId", "false",
                "irrracfLibraryPath", "", "timeout", "10", "showOutput", "true", "cutOff", "", "maxRC", "4");
        for (int i = 0; i < more.length; i += 2) {
            in.setProperty(more[i], more[i + 1]);
        }
        return in;
    }

    /**
     * Both file sources are empty, so jclString is the only JCL, and waitForJob and stopOnFail are
     * on.
     */
    private Properties submit(String jcl, String jobCard, String tokens, String groups) {
        return jmon("mvsFilename", "", "ussFilename", "", "jclString", jcl, "jobCard", jobCard, "explicitTokens", tokens,
                "explicitTokensForeachJob", groups, "waitForJob", "true", "stopOnFail", "true", "outputPagination", "true",
                "PLUGIN_INPUT_PROPS", dir.resolve("in.properties").toString());
    }

    @Test
    void submitJobAddsTheJobCardReplacesTokensWaitsAndPrintsTheLog() throws Exception {
        String printed = printed(code, () -> new SubmitJob(submit("//STEP1 EXEC PGM=@PGM@", "//BUILD JOB (ACCT),'X'",
                "@PGM@->IEFBR14", ""), out).execute());
        assertEquals(0, code[0], printed);
        assertTrue(printed.contains("=================================== Submitting"));
        assertTrue(printed.contains("//BUILD JOB (ACCT),'X'\n//STEP1 EXEC PGM=IEFBR14"), printed);
        assertEquals("JOB00001", out.getProperty("JobId"));
        assertEquals("0000", out.getProperty("JobReturnCode"));
        assertEquals("CC 0000", out.getProperty("JobReturnInfo"));
        assertEquals("OUTPUT", out.getProperty("JobReturnStatus"));
    }

    @Test
    void eachTokenGroupSubmitsItsOwnJob() throws Exception {
        // The two token groups, each opened by a // line, must give one job each, the last being
        // JOB00002.
        String printed = printed(code, () -> new SubmitJob(submit("//J JOB 1\n//S EXEC PGM=@P@", "", "",
                "//\n@P@->ONE\n//\n@P@->TWO"), out).execute());
        assertEquals(0, code[0], printed);
        assertTrue(printed.contains("PGM=ONE") && printed.contains("PGM=TWO"), printed);
        assertEquals("JOB00002", out.getProperty("JobId"));
    }

    @Test
    void submitJobRefusesMissingJclMissingJobStatementsAndLinesPastColumn71() throws Exception {
        assertTrue(printed(code, () -> new SubmitJob(submit("", "", "", ""), out).execute())
                .contains(" [Error] At least one JCL input (JCL Dataset, JCL File or JCL) must be specified."));
        // There is no job card, and the JCL opens with an EXEC line.
        assertTrue(printed(code, () -> new SubmitJob(submit("//S EXEC PGM=X", "", "", ""), out).execute())
                .contains(" [Error] JOB statement must be provided in the first line of JCL."));
        // The second line is 64 characters with @P@ in it; replacing those 3 characters with the
        // 30-character name makes it 91, past column 71.
        String printed = printed(code, () -> new SubmitJob(submit("//J JOB 1\n//S EXEC PGM=@P@,PARM='" + "x".repeat(40) + "'", "",
                "@P@->" + "LONGPROGRAMNAME".repeat(2), ""), out).execute());
        assertTrue(printed.contains(" [Error] Job not submitted because the content exceed 71 bytes after replacing tokens."), printed);
        assertEquals(1, code[0]);

        // 75 characters, 14 of text and 61 blanks; only the 4 blanks beyond column 71 may be
        // dropped.
        String blankTail = "//S EXEC PGM=X" + " ".repeat(61);
        assertEquals(blankTail.substring(0, 71), new JclFormatter("IBM-1047").getFormattedJcl(blankTail, blankTail),
                "blanks past column 71 are trimmed in the target encoding");
    }

    @Test
    void waitForJobSetsTheResultOfASubmittedJob() throws Exception {
        // Submits JOB00001 on this test's server so that there is a job to wait for; its output is
        // not checked.
        printed(code, () -> new SubmitJob(submit("//J JOB 1\n//S EXEC PGM=IEFBR14", "", "", ""), out).execute());
        // A separate Properties, so the JobId and return info asserted come from WaitForJob and
        // not from the submit.
        Properties results = new Properties();
        String printed = printed(code, () -> new WaitForJob(jmon("jobId", "JOB00001", "cutOff", "1"), results).execute());
        assertEquals(0, code[0], printed);
        assertTrue(printed.contains("//J JOB 1"));
        assertFalse(printed.contains("PGM=IEFBR14"), "cut off after one line");
        assertEquals("JOB00001", results.getProperty("JobId"));
        assertEquals("CC 0000", results.getProperty("JobReturnInfo"));

        // With usePassticket true and no password, a pass ticket must be generated; results is
        // reused.
        printed = printed(code, () -> new WaitForJob(jmon("jobId", "JOB00001", "usePassticket", "true",
                "password", "", "irrracfLibraryPath", dir.toString()), results).execute());
        assertEquals(0, code[0], printed);
        assertTrue(printed.contains("Generating passticket."));
    }

    @Test
    void waitForJobFailsOnUnknownAndEmptyJobIds() throws Exception {
        assertTrue(printed(code, () -> new WaitForJob(jmon("jobId", "JOB09999"), out).execute()).contains("No job matches JOB09999"));
        assertEquals(1, code[0]);
        // A single blank must be treated as an empty job ID.
        assertTrue(printed(code, () -> new WaitForJob(jmon("jobId", " "), out).execute()).contains(" [Error] Job ID cannot be empty."));
        assertEquals(1, code[0]);
    }
}
