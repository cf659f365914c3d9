/*
 * Drives the inventory helper against a local test server, running it in a child JVM so that
 * AH_WEB_URL and AUTH_TOKEN reach it as environment variables. A single test adds a record, rolls
 * it back, and then rolls it back again to get a refusal. The child prints any runtime exception
 * and exits normally, so the test judges each run by its printed text, plus the stored file for
 * the first two runs.
 */
package com.ibm.urbancode.zos.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotix.air.plugin.ChildJvm;
import com.torrotix.ud.server.DeploymentServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerAPIServicesHelperTest {

    /** Runs in a child JVM, where AH_WEB_URL points at the test's server: add or roll back. */
    public static void main(String[] args) throws Exception {
        ServerAPIServicesHelper helper = new ServerAPIServicesHelper();
        try {
            if (args[0].equals("add")) {
                // args[1] is the JSON body to record, e.g. {"environment":"e1","version":"v1"}.
                helper.addDeploymentDataToZInventoryTable(args[1]);
            } else {
                helper.rollbackDataInZInventoryTable(List.of(new BasicNameValuePair("environment", args[1]),
                        new BasicNameValuePair("version", args[2])));
            }
        } catch (RuntimeException e) {
            // Printing instead of rethrowing keeps the exit code 0 and puts the exception's text
            // in the captured output.
            System.out.println(e);
        }
    }

    @TempDir
    Path dir;

    @Test
    void aNoContentAnswerIsSuccessAndAnyOtherThrowsWithStatusReasonAndBody() throws Exception {
        // The test reads the port it connects to from getPort and keeps its inventory files under
        // the temporary folder.
        DeploymentServer server = new DeploymentServer(0, dir);
        try {
            Map<String, String> env = Map.of("AH_WEB_URL", "http://localhost:" + server.getPort(), "AUTH_TOKEN", "t");
            ChildJvm.Result added = ChildJvm.run(getClass().getName(), env, null, "add", "{\"environment\":\"e1\",\"version\":\"v1\"}");
            assertTrue(added.output.contains("Added Data to ZInventory"), added.output);
            // The add is expected to store the record at zInventory/<environment>/<version>.json.
            assertTrue(Files.exists(dir.resolve("zInventory/e1/v1.json")));

            ChildJvm.Result rolledBack = ChildJvm.run(getClass().getName(), env, null, "rollback", "e1", "v1");
            // A successful rollback is expected to print the same success line as the add.
            assertTrue(rolledBack.output.contains("Added Data to ZInventory"), rolledBack.output);
            assertFalse(Files.exists(dir.resolve("zInventory/e1/v1.json")));

            ChildJvm.Result refused = ChildJvm.run(getClass().getName(), env, null, "rollback", "e1", "v1");
            // The second rollback finds nothing, so the output must show the status code, the
            // reason phrase and the server's message body.
            assertTrue(refused.output.contains("ZInventoryException: Status code - 404"), refused.output);
            assertTrue(refused.output.contains("Not Found") && refused.output.contains("Nothing recorded for version v1"), refused.output);
            assertEquals(0, refused.exitCode);
        } finally {
            server.stop();
        }
    }
}
