/*
 * Tests that CleanupBackupFiles removes a version folder under deployBasePath for component comp
 * and version 1.0. It removes deploy/<resourceId>/comp/1.0 when that folder exists, and otherwise
 * falls back to the older deploy/comp/1.0 layout. A blank resource ID fails with exit code 1.
 */
package com.torrotix.air.plugin.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CleanupBackupFilesTest {

    @TempDir
    Path base;

    /**
     * Only the exit code is checked, so an empty output Properties is passed.
     */
    private int run(String resourceId) {
        Properties in = new Properties();
        in.setProperty("resourceId", resourceId);
        in.setProperty("componentName", "comp");
        in.setProperty("versionName", "1.0");
        in.setProperty("deployBasePath", base.toString());
        return new CleanupBackupFiles(in, new Properties()).execute();
    }

    @Test
    void removesTheVersionFolderUnderTheResourceOrTheOlderLayout() throws Exception {
        // The nested folder and file show that the whole tree is deleted, not just an empty
        // folder.
        Path withResource = Files.createDirectories(base.resolve("deploy/r1/comp/1.0/sub"));
        Files.writeString(withResource.resolve("f.txt"), "x");
        Path oldLayout = Files.createDirectories(base.resolve("deploy/comp/1.0"));

        assertEquals(0, run("r1"));
        assertFalse(Files.exists(base.resolve("deploy/r1/comp/1.0")));
        assertTrue(Files.exists(oldLayout));

        // No deploy/r2 folder exists, so this run removes the older layout that the r1 run left
        // alone.
        assertEquals(0, run("r2"));
        assertFalse(Files.exists(oldLayout));
    }

    @Test
    void emptyInputFails() {
        assertEquals(1, run(" "));
    }
}
