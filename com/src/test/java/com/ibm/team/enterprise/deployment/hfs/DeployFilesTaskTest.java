/*
 * Runs the Ant task on a package laid out in a temporary folder, with two shell files under
 * work/HFS/bin and a mapper that sends a source container to the target folder. Each test writes
 * its own manifest, optionally replaces the mapper, and then calls deploy, which builds a fresh
 * Ant project whose INFO log is captured. The tests cover the current and the old manifest
 * layouts, deleting files by pattern, moving the sources rather than copying them, three failure
 * cases, and a package that has no HFS containers.
 */
package com.ibm.team.enterprise.deployment.hfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeployFilesTaskTest {

    @TempDir
    Path dir;

    /**
     * Not created by the setup, so each test decides whether the target exists before deploying.
     */
    private Path target;
    /**
     * Collects the Ant logger's output so tests can check printed messages.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeEach
    void layOutPackage() throws Exception {
        target = dir.resolve("target");
        Files.createDirectories(dir.resolve("work/HFS/bin/lib"));
        Files.writeString(dir.resolve("work/HFS/bin/run.sh"), "new run");
        Files.writeString(dir.resolve("work/HFS/bin/lib/util.sh"), "new util");
        mapper("/bin");
    }

    private void manifest(String resources, String deleted) throws Exception {
        // Every manifest also holds a PDS container, so the task must skip dataset containers and
        // handle only the DIRECTORY ones.
        Files.writeString(dir.resolve("work/packageManifest_deploy.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<manifest version=\"v2_0\"><container name=\"APP.COBOL\" type=\"PDS\"><resource name=\"P1\"/></container>"
                + resources + "<deleted>" + deleted + "</deleted></manifest>");
    }

    private void mapper(String source) throws Exception {
        // The source name is matched against the manifest's container name with a leading slash:
        // container "bin" needs "/bin".
        Files.writeString(dir.resolve("work/containerMapperHFS.xml"), "<maps><map><sourceContainer name=\"" + source
                + "\"/><targetContainer name=\"" + target + "\"/></map></maps>");
    }

    /**
     * A new Project and logger on every call keep each run's state and log separate; the flags
     * pass straight through to the task's setters.
     */
    private void deploy(boolean oldVersionIdentifier, boolean deleteCurrentContents) {
        Project project = new Project();
        project.init();
        DefaultLogger logger = new DefaultLogger();
        logger.setOutputPrintStream(new PrintStream(log, true));
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        DeployFilesTask task = new DeployFilesTask();
        task.setProject(project);
        task.setManifest(dir.resolve("work/packageManifest_deploy.xml").toFile());
        task.setOutputDir(dir.resolve("work").toFile());
        task.setcontainerMapperHfsFile(dir.resolve("work/containerMapperHFS.xml").toFile());
        task.setoldVersionIdentifier(oldVersionIdentifier);
        task.setDeleteCurrentContents(deleteCurrentContents);
        task.execute();
    }

    @Test
    void movesTheFilesToTheMappedFolderAndDeletesRemovedOnes() throws Exception {
        Files.createDirectories(target);
        Files.writeString(target.resolve("old.sh"), "old");
        Files.writeString(target.resolve("keep.sh"), "keep");
        manifest("<container name=\"bin\" type=\"DIRECTORY\"><resource name=\"run.sh\"/><resource name=\"lib/util.sh\"/></container>",
                "<container name=\"bin\" type=\"DIRECTORY\"><resource name=\"old*\"/></container>");

        // Current layout: resources land directly in the target folder without a "bin" level, and
        // the deleted pattern "old*" removes only old.sh.
        deploy(false, false);

        assertEquals("new run", Files.readString(target.resolve("run.sh")));
        assertEquals("new util", Files.readString(target.resolve("lib/util.sh")));
        assertFalse(Files.exists(target.resolve("old.sh")));
        assertTrue(Files.exists(target.resolve("keep.sh")));
        // The files are expected to have left the work folder, showing the task moves them rather
        // than copying them.
        assertFalse(Files.exists(dir.resolve("work/HFS/bin/run.sh")), "moved, not copied");
    }

    @Test
    void oldLayoutKeepsTheContainerFolderAndDeleteCurrentContentsEmptiesTheTarget() throws Exception {
        Files.createDirectories(target);
        Files.writeString(target.resolve("stale.sh"), "stale");
        manifest("<updated><container name=\"bin\" type=\"DIRECTORY\" changeType=\"ADD\"><resource name=\"run.sh\"/></container></updated>", "");

        // Old layout with the old-version flag keeps the container folder, giving
        // target/bin/run.sh, and deleting current contents removes stale.sh first.
        deploy(true, true);

        assertEquals("new run", Files.readString(target.resolve("bin/run.sh")));
        assertFalse(Files.exists(target.resolve("stale.sh")));
    }

    @Test
    void unmappedContainersClimbingNamesAndMissingManifestsFail() throws Exception {
        manifest("<container name=\"bin\" type=\"DIRECTORY\"><resource name=\"run.sh\"/></container>", "");
        // Mapping only "/etc" leaves container "bin" without a target, which fails the build.
        mapper("/etc");
        assertTrue(assertThrows(BuildException.class, () -> deploy(false, false)).getMessage()
                .contains(" [Error] SourceList does not contain container name /bin"));

        mapper("/bin");
        // A resource name that climbs out of its container with ".." must be refused rather than
        // written outside the target.
        manifest("<container name=\"bin\" type=\"DIRECTORY\"><resource name=\"../../escape.sh\"/></container>", "");
        assertTrue(assertThrows(BuildException.class, () -> deploy(false, false)).getMessage().contains("is outside of directory"));

        // With the manifest removed, the task is expected to fail naming the package manifest.
        Files.delete(dir.resolve("work/packageManifest_deploy.xml"));
        assertTrue(assertThrows(BuildException.class, () -> deploy(false, false)).getMessage().contains("Package manifest "));
    }

    @Test
    void aPackageWithoutHfsContainersTouchesNothing() throws Exception {
        manifest("", "");
        // Even with deleting current contents enabled, no target folder is created and the sources
        // stay in place when nothing is HFS.
        deploy(false, true);
        assertTrue(log.toString().contains("The package holds no HFS files: nothing to deploy."), log.toString());
        assertFalse(Files.exists(target));
        assertTrue(Files.exists(dir.resolve("work/HFS/bin/run.sh")));
    }
}
