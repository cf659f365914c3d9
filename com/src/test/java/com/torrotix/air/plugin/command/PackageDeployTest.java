/*
 * End-to-end tests of the DeployPackage and RollbackPackage steps. Each step runs through Main in
 * a child JVM prefixed by the zos-run program, with the work folder as its current directory.
 * Before each test a DeploymentServer starts on a state folder, and env is filled with the catalog
 * path, a PATH led by the bin folder beside stubs.bin, the agent homes, the server URL and a
 * token; TestCatalog uses the same catalog so tests can allocate and list datasets. layOutVersion
 * places a manifest and a pax archive, run writes the inputs with overrides, and later runs in a
 * test see what earlier ones left in dir.
 */
package com.torrotix.air.plugin.command;

import static com.torrotix.air.plugin.TestCatalog.fixture;
import static com.torrotix.air.plugin.TestCatalog.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.team.enterprise.deployment.mappings.DatasetMapper;
import com.ibm.torrotix.zos.common.util.FileHelper;
import com.torrotix.air.plugin.ChildJvm;
import com.torrotix.air.plugin.Main;
import com.torrotix.air.plugin.TestCatalog;
import com.torrotix.ud.server.DeploymentServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class PackageDeployTest {

    @TempDir
    Path dir;

    private DeploymentServer server;
    /**
     * This map is mutable so a test can replace AGENT_BIN_HOME or BUZ_TOOLKIT_HOME. The run helper
     * passes it to each child at call time, so the change applies to the following runs.
     */
    private Map<String, String> env;

    @BeforeEach
    void start() throws Exception {
        server = new DeploymentServer(0, dir.resolve("state"));
        Files.createDirectories(dir.resolve("base"));
        // This is the parent of the stubs.bin folder; its bin and agent subfolders feed PATH and
        // the agent homes.
        String stubs = Path.of(System.getProperty("stubs.bin")).getParent().toString();
        // Map.of is immutable, so it is copied into a HashMap to allow the put calls made later in
        // the tests.
        env = new HashMap<>(Map.of("ZOS_CATALOG", dir.resolve("catalog").toString(), "PATH", stubs + "/bin:" + System.getenv("PATH"),
                "AGENT_HOME", stubs + "/agent", "AGENT_BIN_HOME", stubs + "/agent/bin",
                "AH_WEB_URL", "http://localhost:" + server.getPort(), "AUTH_TOKEN", "t"));
        TestCatalog.use(dir.resolve("catalog"));
    }

    @AfterEach
    void stop() {
        // start creates a new server for each test, so each one is stopped afterwards.
        server.stop();
    }

    /** Lays the version out as CopyArtifacts leaves it: the manifest and a pax archive of the files. */
    private void layOutVersion(String manifestEncoding) throws Exception {
        Path version = dir.resolve("work/r1/1.0");
        FileHelper.cleanDirectory(version.toString());
        Path files = Files.createDirectories(dir.resolve("files"));
        // Folders named like datasets are PDSs whose files are members. APP.PARM is a plain file
        // that maps to a sequential dataset, and files under HFS are deployed to hfsTargetDir, as
        // the asserts after the deploy show.
        Files.createDirectories(files.resolve("APP.COBOL"));
        Files.createDirectories(files.resolve("HFS/bin"));
        Files.createDirectories(files.resolve("HFS/etc"));
        Files.writeString(files.resolve("APP.COBOL/PROGA"), "       IDENTIFICATION DIVISION.\n");
        Files.writeString(files.resolve("APP.PARM"), "PARM=1\n");
        Files.writeString(files.resolve("HFS/bin/run.sh"), "echo run\n");
        Files.writeString(files.resolve("HFS/etc/app.conf"), "new\n");
        // The manifest comes from the deployPackage.xml fixture in the given charset, and archive
        // then packs the files beside it.
        fixture("deployPackage.xml", version.resolve("packageManifest.xml"), manifestEncoding);
        archive(files);
    }

    private void archive(Path files) throws Exception {
        try (Stream<Path> entries = Files.list(files)) {
            // A mutable list is used because one argument is appended per top-level entry of the
            // folder; pax -w -f writes them to package.zip in the version folder.
            List<String> pax = new java.util.ArrayList<>(List.of("pax", "-w", "-f", dir.resolve("work/r1/1.0/package.zip").toString()));
            entries.forEach(entry -> pax.add(entry.getFileName().toString()));
            // Run in the files folder so that archive paths are relative. inheritIO sends pax
            // output to the test console, and any nonzero exit fails the test.
            assertEquals(0, new ProcessBuilder(pax).directory(files.toFile()).inheritIO().start().waitFor());
        }
    }

    /**
     * The defaults cover every input the steps read. overrides are name/value pairs set on top, so
     * an odd count throws at overrides[i + 1].
     */
    private ChildJvm.Result run(String step, String... overrides) throws Exception {
        Properties in = TestCatalog.properties("resourceId", "r1", "componentId", "c1", "componentName", "comp", "versionName", "1.0",
                "versionId", "v1", "versionType", "FULL", "deployBasePath", dir.resolve("base").toString(), "tempDsnPrefix", "TMP",
                "pdsMapping", "APP.COBOL,PROD.COBOL\nAPP.*,PROD.PARM", "checkAccess", "true", "allowCreateDataset", "true",
                "allowCreateDirectory", "true", "versionMerge", "false", "printLogs", "false", "deleteCurrentContents", "false",
                "incrementalMode", "FULL", "containerFilter", "", "binderPath", "/bin", "hfsTargetDir", dir.resolve("hfs").toString(),
                "doBackup", "true", "environmentId", "e1", "replacePdsMember", "false", "ispfGatewayPath", System.getProperty("stubs.bin"),
                "preventRiskyRollback", "false", "dryRunForRisky", "false", "delBackUpFiles", "true");
        for (int i = 0; i < overrides.length; i += 2) {
            in.setProperty(overrides[i], overrides[i + 1]);
        }
        Path inFile = dir.resolve("in.properties");
        try (var writer = Files.newBufferedWriter(inFile)) {
            in.store(writer, null);
        }
        // work is the child's current directory, and layOutVersion places the version at
        // work/r1/1.0 under it.
        return ChildJvm.runIn(dir.resolve("work").toFile(), List.of(System.getProperty("stubs.bin") + "/zos-run"), Main.class.getName(),
                env, null, step, inFile.toString(),
                dir.resolve("out.properties").toString());
    }

    private List<String> catalog() throws Exception {
        try (Stream<Path> files = Files.list(dir.resolve("catalog"))) {
            // The .attrs files that sit beside each dataset are dropped so that only dataset names
            // are compared.
            return files.map(f -> f.getFileName().toString()).filter(f -> !f.endsWith(".attrs")).sorted().collect(Collectors.toList());
        }
    }

    /**
     * SEPARATE_THREAD runs the test body in its own thread, so JUnit can fail the test after two
     * minutes even while the thread waits on a child process.
     */
    @Test
    @Timeout(value = 2, unit = TimeUnit.MINUTES, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void deployThenRollBackAVersion() throws Exception {
        layOutVersion("IBM-1047");
        Path docs = Files.createDirectories(dir.resolve("files/docs"));
        for (int i = 0; i < 3000; i++) { // more names than a pipe holds, which pax lists on its standard error
            Files.createFile(docs.resolve("notes_for_the_reader_number_" + i + ".txt"));
        }
        // The archive is written again so that the package also carries the docs folder and its
        // 3000 entries.
        archive(dir.resolve("files"));
        // app.conf already exists with old content and old.conf is not in the package. The deploy
        // replaces the first and removes the second, and the rollback must bring both back.
        Files.createDirectories(dir.resolve("hfs/etc"));
        Files.writeString(dir.resolve("hfs/etc/app.conf"), "old\n");
        Files.writeString(dir.resolve("hfs/etc/old.conf"), "kept\n");
        ChildJvm.Result deploy = run("DeployPackage");

        assertEquals(0, deploy.exitCode, deploy.output);
        // The records show the target PROD.COBOL followed by a null member field, and a SEQ UPDATE
        // record whose third field starts with the TMP prefix.
        assertTrue(deploy.output.contains(";PROD.COBOL;null") && deploy.output.contains("SEQ;UPDATE;TMP."), deploy.output);
        assertEquals(List.of("PROD.COBOL", "PROD.PARM"), catalog(), "the temporary datasets are gone");
        assertEquals("echo run\n", Files.readString(dir.resolve("hfs/bin/run.sh")));
        assertEquals("new\n", Files.readString(dir.resolve("hfs/etc/app.conf")));
        assertFalse(Files.exists(dir.resolve("hfs/etc/old.conf")));
        Path results = dir.resolve("base/deploy/r1/comp/1.0");
        // These four results sit under deploy/r1/comp/1.0; the rollback below reports
        // rollbackManifest.xml and leaves the folder gone.
        for (String result : List.of("packageManifest_deploy.xml", "containerMapper.xml", "containerMapperHFS.xml", "rollbackManifest.xml")) {
            assertTrue(Files.isRegularFile(results.resolve(result)), result);
        }
        // The deploy stored an inventory record for environment e1 and version v1 under the
        // server's state folder; it lists PROGA in PROD.COBOL.
        String inventory = Files.readString(dir.resolve("state/zInventory/e1/v1.json"));
        assertTrue(inventory.contains("\"name\":\"PROGA\"") && inventory.contains("PROD.COBOL"), inventory);

        // A checkaccess script that exits 12 is placed in denied/auth, and AGENT_BIN_HOME is
        // pointed at denied, so the next rollback's access check fails.
        Path denied = Files.createDirectories(dir.resolve("denied/auth"));
        Files.writeString(denied.resolve("checkaccess"), "#!/bin/sh\nexit 12\n");
        denied.resolve("checkaccess").toFile().setExecutable(true);
        env.put("AGENT_BIN_HOME", denied.getParent().toString());
        ChildJvm.Result refused = run("RollbackPackage");
        assertEquals(1, refused.exitCode);
        // The failure names both target datasets, and BUZDEPZP does not appear in the output.
        assertTrue(refused.output.contains("Check access failed with exit code 12 for PROD.COBOL, PROD.PARM")
                && !refused.output.contains("BUZDEPZP"), refused.output);
        // Points AGENT_BIN_HOME back at the agent bin folder under AGENT_HOME for the next run.
        env.put("AGENT_BIN_HOME", Path.of(env.get("AGENT_HOME"), "bin").toString());

        ChildJvm.Result rollback = run("RollbackPackage");
        assertEquals(0, rollback.exitCode, rollback.output);
        assertTrue(rollback.output.contains("ALTER access to PROD.COBOL") && rollback.output.contains("ALTER access to PROD.PARM"), rollback.output);
        assertTrue(rollback.output.contains("program BUZDEPZP") && rollback.output.contains("rollbackManifest.xml"), rollback.output);
        // The rollback removes the deployed run.sh, restores both old conf files, and deletes the
        // inventory record and the deploy results folder.
        assertFalse(Files.exists(dir.resolve("hfs/bin/run.sh")));
        assertEquals("old\n", Files.readString(dir.resolve("hfs/etc/app.conf")));
        assertEquals("kept\n", Files.readString(dir.resolve("hfs/etc/old.conf")));
        assertFalse(Files.exists(dir.resolve("state/zInventory/e1/v1.json")));
        assertFalse(Files.exists(results));

        // Version 9.9 was never deployed, so no rollback manifest exists for it.
        ChildJvm.Result never = run("RollbackPackage", "versionName", "9.9");
        assertEquals(1, never.exitCode);
        assertTrue(never.output.contains(" [Error] No rollback manifest found for version 9.9"), never.output);
    }

    @Test
    void unmappedContainersExistingMembersAndUnmappedHfsFilesFail() throws Exception {
        layOutVersion("IBM-1047");
        // Only APP.COBOL is mapped here; without the default APP.* rule, APP.PARM has no target.
        assertTrue(run("DeployPackage", "pdsMapping", "APP.COBOL,PROD.COBOL").output
                .contains(" [Error] No dataset mapping found for container APP.PARM"));

        layOutVersion("IBM-1047");
        // An empty hfsTargetDir fails the deploy because the package contains HFS files.
        assertTrue(run("DeployPackage", "hfsTargetDir", "").output.contains(" [Error] Version contains HFS files. HFS Mapping is required."));

        layOutVersion("IBM-1047");
        // The nomembers archive replaces package.zip; its APP.COBOL folder holds no PROGA file,
        // and the copy script fails with exit code 99.
        Files.createDirectories(dir.resolve("nomembers/APP.COBOL"));
        Files.writeString(dir.resolve("nomembers/APP.PARM"), "PARM=1\n");
        archive(dir.resolve("nomembers"));
        ChildJvm.Result noFile = run("DeployPackage");
        assertEquals(1, noFile.exitCode);
        assertTrue(noFile.output.contains("temp_copy_file_to_dataset.sh failed with exit code 99"), noFile.output);
        // The target datasets remain allocated after the failure, but the TMP temporary datasets
        // are removed.
        assertEquals(List.of("PROD.COBOL", "PROD.PARM"), catalog(), "the temporary datasets are gone");

        write("PROD.COBOL(PROGA)", "OLD"); // PROD.COBOL was made by the failed deploy above
        layOutVersion("IBM-1047");
        // replacePdsMember defaults to false, so the member written above blocks the deploy.
        ChildJvm.Result existing = run("DeployPackage");
        assertEquals(1, existing.exitCode);
        assertTrue(existing.output.contains("these members already exist: PROD.COBOL(PROGA)"), existing.output);
    }

    @Test
    void mappingRulesTakeAnEmptyTargetAndADollarSignInAName() {
        // The text after the comma for OLD.LIB is empty, so it maps to the empty string. The key
        // built from SYS$.* is a regex that matches SYS$.LOAD, so the $ is taken literally.
        DatasetMapper mapper = new DatasetMapper("OLD.LIB,\nSYS$.*,PROD.LIB");
        mapper.loadMappingIntoMaps();
        assertEquals("", mapper.getSourceToTargetMapWithoutWildcard().get("OLD.LIB"));
        assertTrue("SYS$.LOAD".matches(mapper.getSourceToTargetMapWithWildcard().keySet().iterator().next()));
    }

    @Test
    @Timeout(value = 2, unit = TimeUnit.MINUTES, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void aPackageOfTheOldFormatGoesThroughTheToolkit() throws Exception {
        layOutVersion("IBM-1047");
        Path toolkit = Files.createDirectories(dir.resolve("toolkit/bin"));
        // The script writes 100000 bytes to standard error, then execs startispf.sh under the
        // BUZ_TOOLKIT_HOME that the test JVM sees at this point, passing its arguments on.
        Files.writeString(toolkit.resolve("startispf.sh"), "#!/bin/sh\nhead -c 100000 /dev/zero | tr '\\0' e >&2\nexec "
                + System.getenv("BUZ_TOOLKIT_HOME") + "/bin/startispf.sh \"$@\"\n");
        toolkit.resolve("startispf.sh").toFile().setExecutable(true);
        env.put("BUZ_TOOLKIT_HOME", toolkit.getParent().toString()); // a toolkit that fills its standard error first
        Path manifest = dir.resolve("work/r1/1.0/packageManifest.xml");
        // The manifest is decoded and encoded with the same IBM-1047 charset so that only v2_0
        // turns into v1_0, which marks the package as the old format.
        Files.write(manifest, new String(Files.readAllBytes(manifest), "IBM-1047").replace("v2_0", "v1_0").getBytes("IBM-1047"));
        ChildJvm.Result deploy = run("DeployPackage", "replacePdsMember", "true");
        assertEquals(0, deploy.exitCode, deploy.output);
        assertTrue(deploy.output.contains("program BUZDEPZP") && deploy.output.contains("packageManifest_deploy.xml"), deploy.output);
        // The HFS file appears even though the step took the toolkit path, so the toolkit unpacked
        // the archive.
        assertEquals("echo run\n", Files.readString(dir.resolve("hfs/bin/run.sh")), "the toolkit unpacked the package");
    }
}
