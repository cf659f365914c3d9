/*
 * Tests that CopyArtifacts copies packageManifest.xml and package.zip from
 * basePath/<component>/<version> into directoryOffset/<resourceId>/<version>. The run helper fills
 * the inputs and returns the exit code from execute. A missing manifest fails for either
 * repository type. A missing package only prints a warning for HFS.
 */
package com.torrotix.air.plugin.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CopyArtifactsTest {

    @TempDir
    Path repository;

    /**
     * The path is relative and made unique with System.nanoTime, so it resolves against the
     * process working directory rather than the JUnit temporary folder. JUnit makes a new instance
     * for each test, so each test gets its own folder.
     */
    private final Path work = Paths.get("copy-artifacts-" + System.nanoTime());

    private int run(String type) {
        Properties in = new Properties();
        in.setProperty("versionName", "1.0");
        in.setProperty("repositoryType", type);
        in.setProperty("componentName", "comp");
        in.setProperty("basePath", repository.toString());
        in.setProperty("directoryOffset", work.toString());
        in.setProperty("resourceId", "r1");
        return new CopyArtifacts(in, new Properties()).execute();
    }

    @Test
    void copiesManifestAndPackageIntoTheWorkingVersionFolder() throws Exception {
        Path version = Files.createDirectories(repository.resolve("comp/1.0"));
        Files.writeString(version.resolve("packageManifest.xml"), "<manifest/>");
        Files.writeString(version.resolve("package.zip"), "zip");

        assertEquals(0, run("HFS"));
        Path target = work.resolve("r1/1.0");
        assertEquals("<manifest/>", Files.readString(target.resolve("packageManifest.xml")));
        assertEquals("zip", Files.readString(target.resolve("package.zip")));
    }

    @Test
    void missingPackageOnlyWarnsWhileOtherRepositoriesAndMissingManifestsFail() throws Exception {
        // Neither file exists yet, so both repository types fail on the missing manifest.
        Path version = Files.createDirectories(repository.resolve("comp/1.0"));
        assertEquals(1, run("HFS"));
        assertEquals(1, run("CODESTATION"));

        Files.writeString(version.resolve("packageManifest.xml"), "<manifest/>");
        // System.out is swapped for a buffer so the warning can be read. It is restored in finally
        // so that later tests still print to the console.
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            assertEquals(0, run("HFS"));
        } finally {
            System.setOut(original);
        }
        assertTrue(captured.toString().contains("package.zip doesn't exist. Version does not have physical artifacts."));
        // The missing package is reported, but no empty package.zip is created in the target
        // folder.
        assertFalse(Files.exists(work.resolve("r1/1.0/package.zip")));
    }
}
