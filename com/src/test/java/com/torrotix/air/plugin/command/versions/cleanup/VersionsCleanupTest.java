/*
 * Runs RemoveAllVersions and RemoveRedundantVersions in separate JVMs against a DeploymentServer
 * whose state lives under the temporary folder. Before each test, the versions file for
 * application App, environment Dev and component comp lists 1.0, 1.1 and 1.2, and a folder exists
 * for each version under the deploy base. run writes the inputs, passes the server address and a
 * token through environment variables, and returns the exit code and output. Tests then check both
 * the file and the folders.
 */
package com.torrotix.air.plugin.command.versions.cleanup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotix.air.plugin.ChildJvm;
import com.torrotix.ud.server.DeploymentServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionsCleanupTest {

    @TempDir
    Path dir;

    private DeploymentServer server;
    private Path versionsFile;
    private Path component;

    @BeforeEach
    void seed() throws Exception {
        server = new DeploymentServer(0, dir.resolve("state"));
        // The path joins the application, environment and component names that run passes in: App,
        // Dev and comp.
        versionsFile = dir.resolve("state/environments/App/Dev/comp.versions");
        Files.createDirectories(versionsFile.getParent());
        Files.write(versionsFile, List.of("1.0", "1.1", "1.2"));
        // Laid out as deploy under deployBasePath, then resourceId r1 and component comp, as run's
        // inputs name them.
        component = dir.resolve("base/deploy/r1/comp");
        for (String version : List.of("1.0", "1.1", "1.2")) {
            Files.createDirectories(component.resolve(version));
        }
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Rewrites in.properties on every call; only the dry-run flag and the environment name vary.
     */
    private ChildJvm.Result run(Class<?> program, String dryRun, String environment) throws Exception {
        Path in = dir.resolve("in.properties");
        Files.writeString(in, "isDryRun=" + dryRun + "\nresourceId=r1\napplicationName=App\nenvironmentName=" + environment
                + "\ncomponentName=comp\ndeployBasePath=" + dir.resolve("base") + "\n");
        return ChildJvm.run(program.getName(), Map.of("AH_WEB_URL", "http://localhost:" + server.getPort(), "AUTH_TOKEN", "t"),
                null, in.toString(), dir.resolve("out.properties").toString());
    }

    @Test
    void removeAllVersionsListsOnADryRunAndRemovesOtherwise() throws Exception {
        // A dry run must list all 3 versions yet leave the file and the folders as they were.
        ChildJvm.Result dry = run(RemoveAllVersions.class, "true", "Dev");
        assertEquals(0, dry.exitCode, dry.output);
        assertTrue(dry.output.contains("Total number of versions - 3"), dry.output);
        assertEquals(List.of("1.0", "1.1", "1.2"), Files.readAllLines(versionsFile));
        assertTrue(Files.exists(component.resolve("1.0")));

        ChildJvm.Result real = run(RemoveAllVersions.class, "false", "Dev");
        assertEquals(0, real.exitCode, real.output);
        assertTrue(real.output.contains("Removed version:1.1"));
        assertTrue(Files.readAllLines(versionsFile).isEmpty());
        assertFalse(Files.exists(component.resolve("1.0")) || Files.exists(component.resolve("1.2")));

        // No versions file was seeded for Prod, so there is nothing to remove and exit 0 is
        // expected.
        ChildJvm.Result none = run(RemoveAllVersions.class, "false", "Prod");
        assertEquals(0, none.exitCode, none.output);
        assertTrue(none.output.contains("No versions to remove"), none.output);
    }

    @Test
    void removeRedundantVersionsKeepsTheNewest() throws Exception {
        // Of the 3 versions, the newest, 1.2, is kept, so 2 are redundant.
        ChildJvm.Result real = run(RemoveRedundantVersions.class, "false", "Dev");
        assertEquals(0, real.exitCode, real.output);
        assertTrue(real.output.contains("Total number of redundant versions - 2"), real.output);
        assertEquals(List.of("1.2"), Files.readAllLines(versionsFile));
        assertTrue(Files.exists(component.resolve("1.2")));
        assertFalse(Files.exists(component.resolve("1.1")));

        // After the first run, only 1.2 remains.
        assertTrue(run(RemoveRedundantVersions.class, "false", "Dev").output.contains("No redundant versions to remove."));
    }

    @Test
    void emptyInputsAndAMissingComponentFolderExitEight() throws Exception {
        ChildJvm.Result empty = run(RemoveAllVersions.class, "true", "");
        assertEquals(8, empty.exitCode);
        assertTrue(empty.output.contains(" [Error] Environment name is either null or empty."));

        // Version folders go first because Files.delete throws DirectoryNotEmptyException on a
        // folder that still has entries.
        Files.delete(component.resolve("1.0"));
        Files.delete(component.resolve("1.1"));
        Files.delete(component.resolve("1.2"));
        Files.delete(component);
        ChildJvm.Result missing = run(RemoveRedundantVersions.class, "true", "Dev");
        assertEquals(8, missing.exitCode);
        assertTrue(missing.output.contains(" [Error] Component directory does not exist - "));
    }
}
